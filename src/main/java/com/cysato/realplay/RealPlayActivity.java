/*
 * Shows a still frame fetched from an EZ camera, saves it as a screenshot, records the camera to a
 * local mp4, and opens the screens that go with a camera. The intent supplies the camera info, the
 * server id, the type and isShow. initViews picks the owner's panel or the visitor's panel. Each
 * onResume fetches the details, and setView then updates the title and counts and, for someone
 * else's camera, decides from the price and paid periods whether a frame may be shown. canPlay
 * gates play(), picture is what capture() saves and what record() needs first, and recorder holds
 * the player while recording.
 */
package com.cysato.realplay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.device.DeviceSettingActivity;
import com.cysato.entity.Root;
import com.cysato.entity.RootDeviceInfo;
import com.cysato.util.AsyncTaskUtil;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.util.MediaScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 实时预览: the camera's picture, a screenshot and a recording to the album, and the screens of a live camera.
 */
public class RealPlayActivity extends AbActivity implements View.OnClickListener {
	private static final int REQUEST_APPLY = 1;
	private static final int REQUEST_UPDATE = 2;
	private Button bt_title_left;
	private TextView tv_title_name;
	private TextView tv_title_right;
	private ImageView iv_play;
	private TextView tv_status;
	private TextView tv_info;
	private Button bt_capture, bt_record, bt_playback, bt_live, bt_share, bt_collect, bt_comment, bt_buy_vip;
	private LinearLayout ll_my, ll_other;

	/**
	 * Must be present in the intent; initViews reads its name at once and play, record and the
	 * settings and share screens all use its serial.
	 */
	private EZCameraInfo cameraInfo;
	/**
	 * Defaults to -1 when the extra is missing; that value is still sent to the server as is.
	 */
	private int id;
	private int type;
	/**
	 * Taken from the intent at first, then replaced by each detail reply in setView.
	 */
	private boolean isShow;// 是否已发布到直播频道
	/**
	 * Stays null until the first successful detail reply; the settings tap falls back to
	 * cameraInfo's name and no picture url.
	 */
	private RootDeviceInfo rootData;
	/**
	 * Holds the last decoded frame; it is cleared when payment is required, so capture and record
	 * refuse to run.
	 */
	private Bitmap picture;
	private boolean canPlay;// 自己的设备, 或无需购买VIP
	/**
	 * Non-null exactly while a recording runs; record() uses it to choose between starting and
	 * stopping.
	 */
	private EZPlayer recorder;// 录像中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_play);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		cameraInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
		id = getIntent().getIntExtra("id", -1);
		// With no type extra, the camera is treated as someone else's.
		type = getIntent().getIntExtra("type", Config.ACTION_UN_MY_DEVICE);
		isShow = getIntent().getBooleanExtra("isShow", true);

		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name.setText(AbUtilStr.setString(cameraInfo.getCameraName()));
		tv_title_right.setText("设置");
		iv_play = (ImageView) findViewById(R.id.iv_play);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_info = (TextView) findViewById(R.id.tv_info);
		bt_capture = (Button) findViewById(R.id.bt_capture);
		bt_record = (Button) findViewById(R.id.bt_record);
		bt_playback = (Button) findViewById(R.id.bt_playback);
		bt_live = (Button) findViewById(R.id.bt_live);
		bt_share = (Button) findViewById(R.id.bt_share);
		bt_collect = (Button) findViewById(R.id.bt_collect);
		bt_comment = (Button) findViewById(R.id.bt_comment);
		bt_buy_vip = (Button) findViewById(R.id.bt_buy_vip);
		ll_my = (LinearLayout) findViewById(R.id.ll_my);
		ll_other = (LinearLayout) findViewById(R.id.ll_other);

		boolean mine = type == Config.ACTION_MY_DEVICE;
		tv_title_right.setVisibility(mine ? View.VISIBLE : View.INVISIBLE);
		ll_my.setVisibility(mine ? View.VISIBLE : View.GONE);
		// The owner sees settings and ll_my, and others see ll_other; the buy button waits for
		// setView to find a price list.
		ll_other.setVisibility(mine ? View.GONE : View.VISIBLE);
		bt_buy_vip.setVisibility(View.GONE);
		// The label follows the intent's isShow until the server reply arrives.
		showLiveButton();
	}

	@Override
	public void initData() {
		// Another's camera plays once its details say no VIP purchase is due.
		canPlay = type == Config.ACTION_MY_DEVICE;
		// For my own camera this is the only automatic frame fetch, because setView returns before
		// its play() call when type is ACTION_MY_DEVICE.
		if (canPlay) {
			play();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from settings, live info, comment or payment: the details may have changed.
		getDeviceInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the live view ends its recording.
		if (recorder != null) {
			// With recorder set, record() takes its stop branch, so the file is saved and scanned
			// rather than a new recording started.
			record();
		}
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		iv_play.setOnClickListener(this);
		bt_capture.setOnClickListener(this);
		bt_record.setOnClickListener(this);
		bt_playback.setOnClickListener(this);
		bt_live.setOnClickListener(this);
		bt_share.setOnClickListener(this);
		bt_collect.setOnClickListener(this);
		bt_comment.setOnClickListener(this);
		bt_buy_vip.setOnClickListener(this);
	}

	private void showLiveButton() {
		bt_live.setText(isShow ? "修改直播资料" : "申请直播");
	}

	/**
	 * 取一帧画面
	 */
	private void play() {
		// Any status other than 1 shows the offline text and keeps the earlier picture.
		if (cameraInfo.getOnlineStatus() != 1) {
			tv_status.setText("设备不在线");
			return;
		}
		tv_status.setText("加载中...");
		new AsyncTaskUtil(new AsyncTaskUtil.Callback() {
			@Override
			public Object method() {
				try {
					// This runs on AsyncTaskUtil's worker thread; the SDK returns a URI string,
					// and its path is decoded to a Bitmap.
					String url = EZOpenSDK.getInstance().capturePicture(cameraInfo.getDeviceSerial(), cameraInfo.getChannelNo());
					// A null url or a failed decode gives null, which shows a plain failure; a
					// BaseException is returned rather than thrown, so refresh can show its error
					// code.
					return url == null ? null : BitmapFactory.decodeFile(Uri.parse(url).getPath());
				} catch (BaseException e) {
					return e;
				}
			}

			@Override
			public void refresh(Object result) {
				if (result instanceof Bitmap) {
					// picture changes only on success, so after a failure capture and record still
					// use the previous frame.
					picture = (Bitmap) result;
					iv_play.setImageBitmap(picture);
					tv_status.setText("");
				} else if (result instanceof BaseException) {
					tv_status.setText("播放失败(" + ((BaseException) result).getErrorCode() + ")");
				} else {
					tv_status.setText("播放失败");
				}
			}
		}).execute();
	}

	/**
	 * 获取设备详情: names, counts, price list and paid periods
	 */
	private void getDeviceInfo() {
		String url = Config.getApi("/api/camera/getCameralDetail");
		AbRequestParams params = new AbRequestParams();
		// A guest sends only the camera id; a signed-in user also sends user_id and a sign built
		// from it and the stored token.
		if (AbSharedUtil.getBoolean(this, "isLogin", false)) {
			params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
			params.put("sign", MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"),
					AbSharedUtil.getString(TheApp.instance, "token")));
		}
		params.put("id", id);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootDeviceInfo root = gson.fromJson(content, RootDeviceInfo.class);
				if (!root.isSuccess()) {
					LoginUtils.showUserTip(RealPlayActivity.this, gson.fromJson(content, Root.class));
				} else {
					setView(root);
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// On failure only a toast appears; canPlay and the screen keep their previous
				// state.
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	private void setView(RootDeviceInfo root) {
		rootData = root;
		RootDeviceInfo.CameraEntity camera = root.getCamera();
		// A non-zero channel id means the camera is published, and this overrides the intent's
		// isShow.
		isShow = camera.getCamera_channel_id() != 0;
		showLiveButton();
		// A published camera shows its channel name and an unpublished one its device name, with
		// the SDK's camera name passed as the fallback.
		tv_title_name.setText(AbUtilStr.setString(isShow ? camera.getChannel_name() : camera.getDevice_name(), cameraInfo.getCameraName()));
		tv_info.setText("收藏 " + root.getFavoriteCounts() + "    评论 " + root.getCommentCounts());
		// For my own camera the method stops here: there is no buy button and no pay check, and
		// canPlay stays true from initData.
		if (type == Config.ACTION_MY_DEVICE) {
			return;
		}
		boolean hasPrice = root.getPriceList() != null && !root.getPriceList().isEmpty();
		bt_buy_vip.setVisibility(hasPrice ? View.VISIBLE : View.GONE);
		// The camera plays freely unless is_must_to_pay is 1; then only a current paid period
		// unlocks it. For example, is_must_to_pay 1 with no paid list gives false, so the frame is
		// cleared.
		canPlay = root.getIs_must_to_pay() != 1 || isPaid(root);
		if (!canPlay) {
			picture = null;
			iv_play.setImageBitmap(null);
			tv_status.setText("VIP直播,请先购买");
		} else {
			// Each detail reply fetches a fresh frame, and a reply comes on every onResume and
			// after collect.
			play();
		}
	}

	/** Today (the server's date) lies within one of my paid periods. */
	private static boolean isPaid(RootDeviceInfo root) {
		if (root.getPaid_time_list() == null) {
			return false;
		}
		// The first ten characters of the server time are compared as text, so the server time and
		// the period dates must share one zero-padded format for this order to hold.
		String today = root.getServer_time().substring(0, 10);
		for (RootDeviceInfo.PaidTimeListEntity paid : root.getPaid_time_list()) {
			// Both ends count: a period that starts or ends today still matches.
			if (paid.getStart_date().compareTo(today) <= 0 && paid.getEnd_date().compareTo(today) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 截图: saves the picture shown to the album's folder
	 */
	private void capture() {
		if (picture == null) {
			AbToastUtil.showToast(this, "暂无画面,无法截图");
			return;
		}
		File dir = new File(Config.SCREENSHOT_FILE_PATH);
		// The result of mkdirs is not checked; a missing folder shows up as the IOException below.
		dir.mkdirs();
		// The name is precise to the second, so two captures in the same second write the same
		// file and the second one replaces the first.
		File file = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");
		// try-with-resources closes the stream on success and on failure alike.
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			AbToastUtil.showToast(this, "截图失败");
			return;
		}
		// The folder is scanned for jpg files so the album lists the new screenshot.
		new MediaScanner(this).scanFile(Config.SCREENSHOT_FILE_PATH, "jpg");
		AbToastUtil.showToast(this, "截图已保存到相册");
	}

	/**
	 * 录像 / 停止录像: records the camera through its player into the recordings folder, then hands it to the media store
	 */
	private void record() {
		if (recorder != null) {
			// stopLocalRecord reports whether the file was saved; only a saved file is scanned
			// into the media store.
			boolean saved = recorder.stopLocalRecord();
			// recorder is cleared before the toast, so a later onPause does not try to stop it
			// again.
			recorder = null;
			bt_record.setText("录像");
			if (saved) {
				new MediaScanner(this).scanFile(Config.RECORD_FILE_PATH, "mp4");
			}
			AbToastUtil.showToast(this, saved ? "录像已保存到相册" : "录像失败");
			return;
		}
		// A shown frame is required, which means the camera answered at least once before a
		// recording can start.
		if (picture == null) {
			AbToastUtil.showToast(this, "暂无画面,无法录像");
			return;
		}
		new File(Config.RECORD_FILE_PATH).mkdirs();
		// Each recording gets its own player, and this player is not attached to any view.
		EZPlayer player = EZOpenSDK.getInstance().createPlayer(cameraInfo.getDeviceSerial(), cameraInfo.getChannelNo());
		if (!player.startLocalRecordWithFile(Config.RECORD_FILE_PATH + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp4")) {
			AbToastUtil.showToast(this, "录像失败");
			return;
		}
		// The player is kept only when recording actually started, so a failed start leaves the
		// button text unchanged.
		recorder = player;
		bt_record.setText("停止录像");
	}

	/**
	 * 收藏: adds this camera to my favourites (listed in CollectActivity)
	 */
	private void collect() {
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(this, "user_id"));
		params.put("sign", MD5String.SignUser(AbSharedUtil.getInt(this, "user_id"), AbSharedUtil.getString(this, "token")));
		params.put("obj_type", 1);// 1:摄像机
		params.put("obj_id", id);
		TheApp.mAbHttpUtil.post(Config.getApi("/api/member/logined/collect"), params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Root root = new Gson().fromJson(content, Root.class);
				if (!root.getSuccess()) {
					LoginUtils.showUserTip(RealPlayActivity.this, root);
				} else {
					AbToastUtil.showToast(RealPlayActivity.this, root.getMsg());
					// The details are reloaded so that tv_info shows the new favourite count.
					getDeviceInfo();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_title_left:
			finish();
			break;
		case R.id.tv_title_right:// 设备设置
			intent = new Intent(this, DeviceSettingActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("device_serial", cameraInfo.getDeviceSerial());
			// Before the first detail reply rootData is null, so no picture url is passed.
			intent.putExtra("pic_url", rootData == null ? null : rootData.getCamera().getPic_url());
			intent.putExtra("device_name", rootData == null ? cameraInfo.getCameraName() : rootData.getCamera().getDevice_name());
			startActivity(intent);
			break;
		case R.id.iv_play:// 刷新画面
			if (canPlay) {
				play();
			}
			break;
		case R.id.bt_capture:
			capture();
			break;
		case R.id.bt_record:
			record();
			break;
		case R.id.bt_playback:
			startActivity(new Intent(this, VideoPlayBackListActivity.class));
			break;
		case R.id.bt_live:// 申请直播 / 修改直播资料
			intent = new Intent(this, isShow ? UpdateRealPlayInfoActivity.class : ApplyRealPlayActivity.class);
			intent.putExtra("id", id);
			// A published camera opens the update screen with REQUEST_UPDATE, and an unpublished
			// one opens the apply screen with REQUEST_APPLY; onActivityResult tells the two apart
			// by these codes.
			startActivityForResult(intent, isShow ? REQUEST_UPDATE : REQUEST_APPLY);
			break;
		case R.id.bt_share:
			intent = new Intent(this, ShareDeviceToFriendsActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("device_serial", cameraInfo.getDeviceSerial());
			startActivity(intent);
			break;
		case R.id.bt_collect:
			collect();
			break;
		case R.id.bt_comment:
			startActivity(new Intent(this, AddCommentActivity.class).putExtra("id", id));
			break;
		case R.id.bt_buy_vip:
			intent = new Intent(this, BuyVIPRealPlayActivity.class);
			intent.putExtra("id", id);
			// rootData is set here, because bt_buy_vip becomes visible only in setView, after
			// rootData has been assigned.
			intent.putExtra("list", rootData.getPriceList());
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; onResume's detail request still refreshes the screen.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The lists of cameras reload (published) or drop this camera (withdrawn from live).
		if (requestCode == REQUEST_APPLY) {
			sendBroadcast(new Intent("UPDATACAMERAINFO"));
		} else if (requestCode == REQUEST_UPDATE && "cancel".equals(data.getStringExtra("type"))) {
			// Any other type from the update screen sends no broadcast; the title and button text
			// are then refreshed by the detail request in onResume.
			sendBroadcast(new Intent("UPDATACAMERA"));
		}
	}
}
