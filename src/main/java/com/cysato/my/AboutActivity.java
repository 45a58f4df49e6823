/*
 * An "about" screen that shows the installed version name, draws a QR code for the configured
 * download address, offers sharing and checks the server for a different version. onCreate runs
 * initViews, initData and setListeners in that order, because the later two use the views looked
 * up first. A version check posts the local version and, on a successful reply, splits the
 * server's remark into the shared list field. It then opens a dialog whose confirm button launches
 * the download address.
 */
package com.cysato.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.WriterException;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.VersionUpdate;
import com.cysato.util.Config;
import com.cysato.util.qrcode.EncodingHandler;
import com.cysato.widget.MyDialog;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbAppUtil;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbViewHolder;
import com.videogo.util.LocalInfo;
import com.videogo.widget.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 关于我们的界面
 */
public class AboutActivity extends AbActivity implements View.OnClickListener {

	private static final String TAG = "AboutActivity";

	private PopupWindow mSharePopupWindow = null;

	private LocalInfo mLocalInfo = null;

	private TitleBar mPortraitTitleBar = null;

	private RelativeLayout mRealPlayPlayRl = null;

	private Button bt_title_left;
	private TextView tv_title_name;
	private TextView tv_title_right;
	private TextView tv_current_version;
	private ImageView iv_qrcode;// 下载app的二维码
	private LinearLayout rl_shareToFriend;// 分享给朋友
	private LinearLayout rl_update_version;// 检测版本,版本更新

	/**
	 * Holds the "v"-prefixed version name set by updateVersion, which the asynchronous reply
	 * handler later compares against.
	 */
	private String version;
	/**
	 * Holds the release-note lines, replaced on each check by a fixed-size list from Arrays.asList
	 * and passed to the dialog with the adapter.
	 */
	private List<String> list= new ArrayList<String>(); ;
	private AbAdapter<String> adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		initViews();
		initData();
		setListeners();
	}



	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText("关于我们");
		tv_title_right.setVisibility(View.INVISIBLE);
		tv_current_version = (TextView) findViewById(R.id.tv_current_version);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);

		rl_shareToFriend = (LinearLayout) findViewById(R.id.rl_share_to_friend);
		rl_update_version = (LinearLayout) findViewById(R.id.rl_update_version);


		//显示当前版本号
		tv_current_version.setText("当前版本号:" + AbAppUtil.getPackageInfo(getApplicationContext()).versionName);

		// Numbers rows from one, so the item "Fix crash" at position 0 shows as "1.Fix crash";
		// null items leave the row text unset.
		adapter= new AbAdapter<String>(this,list,R.layout.item_version_update_list){
			@Override
			public void convert(AbViewHolder viewHolder, String item, int position) {
				TextView tv_content = (TextView) viewHolder.getView(R.id.tv_content);
				if (item != null) {
					tv_content.setText(position + 1 + "." + item);
				}
			}
		};
	}

	@Override
	public void initData() {
		createQrCode(Config.downloadUrl);
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		rl_shareToFriend.setOnClickListener(this);
		rl_update_version.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id match no case and do nothing.
		switch (v.getId()) {
		case R.id.rl_share_to_friend://分享给朋友
			AbSharedUtil.showShare(this, Config.title, Config.titleUrl, Config.text, Config.ImageUrl, Config.url, Config.comment, Config.site, Config.siteUrl);
			break;
		case R.id.rl_update_version://版本更新
			updateVersion();
			break;
		case R.id.bt_title_left:// 返回
			finish();
			break;
		}
	}

	/**
	 * @Title: updateVersion
	 * @Description:(检测当前版本和服务器上的版本)
	 */
	private void updateVersion() {
		final String url = Config.getApi("/common/getAppVersion");
		AbRequestParams params = new AbRequestParams();
		version = AbAppUtil.getPackageInfo(getApplicationContext()).versionName;
		// The request is sent only when the package reports a version name.
		if (version!=null) {
			// For example, versionName "1.2.0" is sent as "v1.2.0", so the server's version string
			// must carry the same prefix to be treated as equal.
			version = "v"+version;
			params.put("version", version);
			TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					Gson gson = new Gson();
					VersionUpdate rootData = null;
					try {
						rootData = gson.fromJson(content, VersionUpdate.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					// An empty or unreadable reply (null here) gets no answer, as a failed request gets none.
					if (rootData == null) {
						return;
					}
					boolean success = rootData.isSuccess();
					if (success) {
						String serverVersion=rootData.getVersion();
						// The comparison ignores case, so "V1.3" and "v1.3" match and no dialog
						// appears. Any mismatch opens the dialog, whether the server's version is
						// higher or lower.
						if(serverVersion!=null && !version.toLowerCase().equals(serverVersion.toLowerCase())) {
							final String downloadUrl=rootData.getUrl();
							String remark=rootData.getRemark();
							if(remark!=null){
								// For example, the remark "Faster login<br>Bug fixes" becomes two
								// dialog lines.
								String[] dataStr = remark.split("<br>");
								if (dataStr.length > 0) {
									list = Arrays.asList(dataStr);
								}
							}
							// Without a download address there is nothing to open, so no dialog is
							// shown.
							if(downloadUrl!=null){
								showDialog(serverVersion,downloadUrl);
							}
						}
					}else {
						// A reply whose success flag is false is taken to mean the installed
						// version is current.
						AbToastUtil.showToast(AboutActivity.this, "当前版本已是最新版,谢谢您的支持!");
					}
				}

				@Override
				public void onStart() {

				}
				@Override
				public void onFinish() {

				}
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {

				}
			});

		}


	}

	/**
	 * @Title: showDialog
	 * @Description:(dialog显示,版本号)
	 */
	private void showDialog(String newVersion, final String downloadUrl) {
		MyDialog dialog=new MyDialog(this){
			@Override
			public void confirm() {
				// Confirming hands the download address to whichever app handles ACTION_VIEW for
				// that URI.
				Intent browser=new Intent(Intent.ACTION_VIEW,Uri.parse(downloadUrl));
				AboutActivity.this.startActivity(browser);
			}
		};
		// For newVersion "v1.3" the dialog title reads "有新版本啦(v1.3)".
		dialog.setDialogWithListViewToUpdateVersion("有新版本啦("+newVersion+")",list,adapter);
	}

	/**
	 *
	 * @Title: createQrCode
	 * @Description:(生成,展示二维码)
	 * @param: qrcode 将要生成二维码的字符串
	 */
	private void createQrCode(String qrcode){
		try {
			//判断URL是否为空
			if (qrcode == null || "".equals(qrcode)) {
				AbToastUtil.showToast(this, "无法生成二维码");
				return;
			}
			// The integer multiply runs before the divide, so a screenWidth of 1080 gives a
			// 648-pixel side: 1080*3 = 3240, and 3240/5 = 648.
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(qrcode, TheApp.screenWidth * 3/ 5);
			iv_qrcode.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}
}
