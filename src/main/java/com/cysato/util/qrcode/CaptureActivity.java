/*
 * Gets a device's QR text either by decoding a picture picked from the gallery with ZXing, or from
 * text the user types. Both paths end in handleResult. handleResult rejects text too short to hold
 * a serial and verify code. Otherwise it opens AddCameraActivity with type "scan" and the text,
 * returns the same text as this activity's result, and closes the screen.
 */
package com.cysato.util.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.cysato.R;
import com.cysato.device.AddCameraActivity;
import com.ugiant.AbActivity;
import com.ugiant.util.AbToastUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 扫描二维码: reads the device's QR code from a picture, or its text typed by hand, and goes on to
 * AddCameraActivity (type "scan").
 */
public class CaptureActivity extends AbActivity implements View.OnClickListener {
	private static final int REQUEST_IMAGE = 1;
	private Button bt_title_left;
	private TextView tv_title_name;
	private TextView tv_title_right;
	private Button bt_pick;
	private EditText et_code;
	private Button bt_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name.setText("扫描二维码");
		tv_title_right.setVisibility(View.INVISIBLE);
		bt_pick = (Button) findViewById(R.id.bt_pick);
		et_code = (EditText) findViewById(R.id.et_code);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
	}

	@Override
	public void initData() {
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		bt_pick.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_left:
			finish();
			break;
		case R.id.bt_pick:// 从相册选取二维码图片
			// The chosen picture comes back in onActivityResult under REQUEST_IMAGE.
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
			break;
		case R.id.bt_confirm:// 手动输入: the label's lines, or "序列号 验证码"
			// Typed line breaks become "\r", so text copied from a printed label splits the same
			// way a scanned code does.
			String text = et_code.getText().toString().trim().replace("\n", "\r");
			if (TextUtils.isEmpty(text)) {
				AbToastUtil.showToast(this, "请输入二维码内容");
			} else {
				handleResult(text);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the user backs out of the picker, the result is not OK and nothing is shown.
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
			String text = decode(data);
			if (text == null) {
				AbToastUtil.showToast(this, "未识别到二维码");
			} else {
				handleResult(text);
			}
		}
	}

	/** The QR code's text in the picture, or null. */
	private String decode(Intent data) {
		Bitmap bitmap;
		// The stream is closed by try-with-resources. An unreadable URI, including a missing file,
		// ends in null.
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
		// BitmapFactory gives null when the data is not an image it can decode.
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// The pixels are read as ARGB ints, the form RGBLuminanceSource takes, one row of width
		// after another.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (ReaderException e) {
			// ReaderException covers both a picture with no code and a code that cannot be read,
			// and either one returns null.
			return null;
		}
	}

	/**
	 * A device code holds, after its first "\r", the 9-character serial, one separator and the
	 * 6-character verify code, as AddCameraActivity reads it.
	 */
	private void handleResult(String text) {
		// This needs 16 characters after the first "\r" (9 + 1 + 6). With "\r" at index 5 the text
		// must be at least 22 long. With no "\r", indexOf is -1, so a bare 16-character "serial
		// code" passes.
		if (text.length() < text.indexOf("\r") + 17) {
			AbToastUtil.showToast(this, "不是设备二维码");
			return;
		}
		Intent intent = new Intent(this, AddCameraActivity.class);
		intent.putExtra("type", "scan");
		intent.putExtra("result", text);
		startActivity(intent);
		// The result is set before finish so that a caller that used startActivityForResult also
		// receives the text.
		setResult(RESULT_OK, new Intent().putExtra("result", text));
		finish();
	}
}
