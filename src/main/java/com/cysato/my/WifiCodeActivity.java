/*
 * Shows a QR code built from the Wi-Fi name and password passed in by intent, joined as
 * name&&password, and sized from TheApp.screenWidth. initData composes the string and draws the
 * code, which relies on initViews having already found iv_qrcode, so the call order in onCreate
 * matters. The confirm button returns RESULT_OK to the caller, while the back button just closes
 * the screen.
 */
package com.cysato.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.util.qrcode.EncodingHandler;
import com.ugiant.AbActivity;
import com.ugiant.util.AbToastUtil;

public class WifiCodeActivity extends AbActivity implements View.OnClickListener {
    private Button bt_title_left;
    private TextView tv_title_right,tv_title_name;
    private ImageView iv_qrcode;
    private String QRCode;
    private String wifiName;
    private String wifiPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_code);
        initViews();
        initData();
        setListeners();
    }

    @Override
    public void initViews() {
        bt_title_left = (Button) findViewById(R.id.bt_title_left);
        tv_title_right = (TextView)findViewById(R.id.tv_title_right);
        tv_title_name = (TextView)findViewById(R.id.tv_title_name);
        tv_title_name.setText("wifi配置工具");
        tv_title_right.setText("确认");
        iv_qrcode = (ImageView)findViewById(R.id.iv_qrcode);
    }

    @Override
    public void initData() {
        wifiName = getIntent().getStringExtra("wifiName");
        wifiPassword = getIntent().getStringExtra("wifiPassword");
        // A missing extra is concatenated as the text "null", so a name with no password becomes
        // "name&&null".
        QRCode = wifiName+"&&"+wifiPassword;
        createQrCode();
    }

    @Override
    public void setListeners() {
        bt_title_left.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                // The returned intent carries no data; the caller acts on the result code alone.
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                finish();
                break;
        }
    }

    /**
     * Encodes QRCode through EncodingHandler with a size of screenWidth*3/5, e.g. 648 for a
     * 1080-pixel-wide screen, using integer division. A WriterException is only printed, which
     * leaves the image view empty with no message.
     */
    private void createQrCode() {
        Bitmap qrCodeBitmap;
        try {
            if ("".equals(QRCode) || QRCode==null) {
                AbToastUtil.showToast(this, "无法生成二维码");
            } else {
                qrCodeBitmap = EncodingHandler.createQRCode(QRCode, TheApp.screenWidth * 3 / 5);
                iv_qrcode.setImageBitmap(qrCodeBitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
