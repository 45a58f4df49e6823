/*
 * Runs a phone-and-password login screen that can switch into a registration mode and also offers
 * WeChat and QQ sign-in. onCreate finds the views, creates the loading dialog and attaches
 * listeners, in that order. onClick sends each tap to getCode, doLogin, doRegist, weixinLogin or
 * QQLogin. Each of these posts a form through TheApp.mAbHttpUtil and parses the reply with Gson. A
 * successful password or QQ login saves the returned user fields with AbSharedUtil, passes the
 * third-party token to EZOpenSDK and finishes the activity. An SMS content observer fills the code
 * field, and a global layout listener scrolls the form so the login button stays above the
 * keyboard.
 */
package com.cysato.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.cysato.MainActivity;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootLoginData;
import com.cysato.util.Config;
import com.cysato.util.DES3Utils;
import com.cysato.util.ReadSmsContent;
import com.cysato.widget.CountTimer;
import com.cysato.widget.LoadingDialog;
import com.cysato.widget.MyRevealLayout;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbStrUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.widget.ClearEditText;
import com.videogo.openapi.EZOpenSDK;

import org.json.JSONObject;

public class LoginActivity extends AbActivity implements View.OnClickListener {

	private AbRequestParams params;
	private String url;
	private LinearLayout ll_code;
	private ScrollView sv;
	private TextView tv_forget, tv_regist, tv_get_code, tv_weixin, tv_qq;
	private Button bt_title_left;
	/**
	 * False shows the login form. True shows the code row, hides the third-party row and makes
	 * tv_login call doRegist instead of doLogin. It is flipped by tv_regist and reset after a
	 * successful registration.
	 */
	private boolean registerMode = false;
	private ClearEditText et_phone_number, et_code, et_password;
	private CountTimer countTimer;
	private ImageView iv_visibility;
	/**
	 * Flipped on every iv_visibility tap. True means the field was last switched to
	 * visible-password input, false means masked input.
	 */
	private boolean flag_visibility = true;
	/**
	 * One dialog field shared by all flows. initData creates it, the third-party taps show it, and
	 * doLogin replaces it and sets it to null when its request ends, so every use checks for null
	 * first.
	 */
	private Dialog progressDialog;
	private RelativeLayout rl_title;
	private TextView tv_title;
	private ReadSmsContent readSmsContent;
	private TextView tv_login;
	private LinearLayout ll_login_with_third;
	private IWXAPI api;
	/**
	 * Bobbing animation for the QQ and WeChat buttons, built in initViews and restarted on every
	 * onResume.
	 */
	private TranslateAnimation animation;
	private int which;
	@Override
	protected void onResume() {
		super.onResume();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if(tv_qq!=null&&tv_weixin!=null&&animation!=null){
			tv_qq.startAnimation(animation);
			tv_weixin.startAnimation(animation);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// 防止键盘硬性遮挡
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// setListeners attaches listeners to the views found by initViews, so initViews must run
		// first.
		initViews();
		initData();
		setListeners();
		
	}

	@Override
	public void initViews() {
		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_login=(TextView) findViewById(R.id.tv_login);
		sv = (ScrollView) findViewById(R.id.sv);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		et_phone_number = (ClearEditText) findViewById(R.id.et_phone_number);
		et_code = (ClearEditText) findViewById(R.id.et_code);
		et_password = (ClearEditText) findViewById(R.id.et_password);
		iv_visibility = (ImageView) findViewById(R.id.iv_visibility);
		ll_code = (LinearLayout) findViewById(R.id.ll_code);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title = (TextView) rl_title.findViewById(R.id.tv_title);
		tv_title.setText("");
		// 为textview加下划线
		tv_forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_regist.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The countdown is bound to tv_get_code and is started only after a code request succeeds.
		countTimer = new CountTimer(tv_get_code);
		ll_login_with_third=(LinearLayout) findViewById(R.id.ll_login_with_third);
		MyRevealLayout.setLayoutAttributes(tv_login);
		// 监听短信，自动填入验证码
		readSmsContent = new ReadSmsContent(new Handler(), this, et_code);
		// Watches every SMS URI, including descendants (the true flag). onDestroy unregisters this
		// same observer.
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, readSmsContent);
		
		// Moves the view from 0 to 5 px down over 500 ms. REVERSE brings it back, and the huge
		// repeat count keeps the buttons bobbing continuously.
		animation = new TranslateAnimation(0.0f, 0.0f, 0.0f,5.0f);  
	        animation.setDuration(500);//设置动画持续时间  
	        animation.setRepeatCount(Integer.MAX_VALUE);//设置重复次数  
	        animation.setRepeatMode(Animation.REVERSE);  
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(readSmsContent);
	}

	@Override
	public void initData() {
		// doLogin later builds its own dialog and nulls this field afterwards. After that, the QQ
		// and WeChat taps find null and skip showing a dialog.
		progressDialog = LoadingDialog.createLoadingDialog(this, "");
	}

	@Override
	public void setListeners() {
		tv_weixin.setOnClickListener(this);
		tv_qq.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		iv_visibility.setOnClickListener(this);
		tv_get_code.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		bt_title_left.setOnClickListener(this);

		final LinearLayout myLayout = (LinearLayout) findViewById(R.id.rootview);
		// Fires after every layout pass of the root view, including each time the keyboard opens
		// or closes.
		myLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						myLayout.getWindowVisibleDisplayFrame(r);
						int screenHeight = myLayout.getRootView().getHeight();
						// Root height minus the visible frame height is the area covered by the
						// keyboard and system bars, e.g. 1920 - (1080 - 0) = 840 px.
						heightDifference = screenHeight - (r.bottom - r.top);
						int[] location = new int[2];
						tv_login.getLocationInWindow(location);
						x = location[0];
						// Distance from the login button's top edge to the bottom of the screen,
						// e.g. 1920 - 1500 = 420 px.
						y = TheApp.screenHeight - location[1];
						statusHeight = getStatusHeight(getApplicationContext());
						// Scrolls only when the covered area reaches the button, e.g. 840 >= 420
						// scrolls. With the keyboard closed the difference is small and nothing
						// moves.
						if (heightDifference >= y) {
							changeScrollView();
						}
					}
				});
		// Focusing the phone field also scrolls, using the values stored by the last layout pass.
		et_phone_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					changeScrollView();
				}
			}
		});
	}

	/**
	 * Written by onGlobalLayout and read later by the delayed runnable in changeScrollView, so
	 * they carry measurements between the two.
	 */
	int heightDifference,statusHeight;
	int x ,y;

	private void changeScrollView() {
		// After 100 ms the runnable reads the fields as they are then, which may already reflect a
		// newer layout pass.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Scrolls by the hidden part of the form plus the status bar, e.g. 840 - 420 + 72
				// = 492 px. ScrollView clamps the scroll to the end of its content.
				sv.scrollBy(0, heightDifference - y+statusHeight);
			}
		}, 100);
	}
	
	/**
	 * Reads the platform's internal status_bar_height dimension through reflection and converts it
	 * to pixels. If any step throws, it returns 0, which makes the scroll above smaller by the
	 * status bar height.
	 */
	public static int getStatusHeight(Context context) {

        int statusHeight = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            // The static field holds a resource id, so it is read and parsed first, then resolved
            // to a pixel size.
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_code:
			getCode();
			break;
		case R.id.iv_visibility:
			// Each tap swaps between visible and masked password input and updates the eye icon to
			// match.
			if (!flag_visibility) {
				et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				flag_visibility = true;
				iv_visibility
						.setImageResource(R.drawable.ic_visibility_yellow_24dp);
			} else if (flag_visibility) {
				et_password.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				flag_visibility = false;
				iv_visibility
						.setImageResource(R.drawable.ic_visibility_black);
			}
			// 光标定位到文本最后一位
			et_password.setSelection(et_password.length());
			break;
		case R.id.tv_login:
			// The same button submits either form depending on registerMode.
			if (registerMode) {
				doRegist();
			} else if (!registerMode) {
				doLogin();
			}
			break;
		case R.id.tv_regist:
			// Toggles between the two modes. Registration shows the code row and code button and
			// hides third-party sign-in; login mode reverses all three.
			if (!registerMode) {
				registerMode = true;
				tv_login.setText("注册");
				tv_regist.setText("已有账号登录");
				ll_code.setVisibility(View.VISIBLE);
				tv_get_code.setVisibility(View.VISIBLE);
				ll_login_with_third.setVisibility(View.GONE);
			} else {
				registerMode = false;
				tv_login.setText("登录");
				tv_regist.setText("注册会员");
				ll_code.setVisibility(View.GONE);
				tv_get_code.setVisibility(View.GONE);
				ll_login_with_third.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_forget:
			startActivity(new Intent(this, ForgetPassword1Activity.class));
			break;
			case R.id.tv_weixin:
				// Shows the dialog before handing off to the other app. It is dismissed in
				// onResume, or at once if WeChat is missing.
				if (progressDialog != null) {
					progressDialog.show();
				}
				weixinLogin();
				break;
			case R.id.tv_qq:
				if (progressDialog != null) {
					progressDialog.show();
				}
				QQLogin();
				break;
			case R.id.bt_title_left:
				finish();
				break;
		}
	}
	
	private void weixinLogin() {
		// A new API object is created and registered with the app id on every tap.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		
		if (api.isWXAppInstalled()) {
			// The snsapi_userinfo scope asks for profile access. The state string travels with the
			// request.
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "carjob_wx_login";
			api.sendReq(req);
		}else {
			// Nothing answers this login, so the loading dialog shown for it is closed here.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			AbToastUtil.showToast(TheApp.instance, "请先安装微信");
		}
	}
	
	/**
	 * Public and static, so the instance is reachable outside this activity. QQLogin replaces it
	 * on every tap.
	 */
	public static Tencent mTencent;
	private UserInfo mInfo;
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * If a session is still valid, it logs out first, so every tap goes through authorisation
	 * again. Either way, loginListener gets the result.
	 */
	private void QQLogin(){
		
		mTencent=Tencent.createInstance(QQ_APP_ID, LoginActivity.this);
		if(!mTencent.isSessionValid()){
			mTencent.login(LoginActivity.this, "all", loginListener);
		}else{
			mTencent.logout(LoginActivity.this);
			mTencent.login(LoginActivity.this, "all", loginListener);
		}
	}
	
	/**
	 * BaseUiListener rejects null or empty replies first. doComplete then stores the token and
	 * openid before fetching the profile, and that order matters because updateUserInfo needs a
	 * valid session.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
			
			initOpenidAndToken(values);
			updateUserInfo();
		}
		
	};
	/**
	 * openId is set by initOpenidAndToken and must be non-null when loginThird runs. nickname and
	 * gender come from the QQ profile.
	 */
	String imgUrl,nickname,gender,openId;
	private void updateUserInfo(){
		// The session is valid only after initOpenidAndToken has applied the token. Otherwise no
		// profile request is made.
		if(mTencent!=null&&mTencent.isSessionValid()){
			IUiListener listener = new IUiListener() {
				
				@Override
				public void onError(UiError e) {
					
				}
				
				@Override
				public void onComplete(final Object response) {
					// getString throws if nickname, gender or figureurl_2 is missing. The catch
					// then skips loginThird, and no server login happens.
					try {
						JSONObject json = (JSONObject) response;
						nickname = json.getString("nickname");
						gender = json.getString("gender");
						String imageUrl = json.getString("figureurl_2");
						loginThird(2, imageUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onCancel() {
					
				}
			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}
	
//	type: 第三方登录类型 2:qq
	public void loginThird(final int type, String imageUrl) {
		String url = Config.getApi("/api/member/login_third");
		AbRequestParams mParams = new AbRequestParams();
		mParams.put("type", type);
		// openId stays null if the QQ reply never reached the openid key. The request is then not
		// sent.
		if (openId==null) {
			AbToastUtil.showToast(LoginActivity.this, "授权失败,请稍后重试!");
		}else {
			mParams.put("open_id", openId);
			TheApp.mAbHttpUtil.post(url, mParams,
					new AbStringHttpResponseListener() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d("userPic", "登录后信息");
							Gson gson = new Gson();
							RootLoginData fromJson = gson.fromJson(content,
									RootLoginData.class);
							boolean flag = fromJson.isSuccess();
							if (!flag) {
								Root rootError = gson.fromJson(content, Root.class);
								
								String msg = rootError.getMsg();
								// This exact server message means the QQ account has no member
								// yet. Only type 2 opens the completion screen, with openId and
								// type passed along.
								if (msg!=null&&msg.equals("第三方帐号不存在")) {
									if (type==2) {
										Intent intent = new Intent(LoginActivity.this,
												PerfectInfoActivity.class);
										intent.putExtra("openId", openId);
										intent.putExtra("type", type);
										startActivity(intent);
									}
								}else {
									AbToastUtil.showToast(LoginActivity.this, "授权失败,请稍后重试!");
								}
							} else {
								 // Saves the same fields as doLogin except defence_status. It also
								 // marks qqLogin and finishes without starting MainActivity.
								 EZOpenSDK openSdk = EZOpenSDK.getInstance();  
						         openSdk.setAccessToken(fromJson.getThird_token());
								// 登录成功之后修改is_login状态
								AbSharedUtil.putBoolean(LoginActivity.this,
										"isLogin", true);
								AbToastUtil.showToast(TheApp.instance, "登录成功!");
								// 获取登录数据，并保存到本地
								AbSharedUtil.putInt(LoginActivity.this, "user_id",
										fromJson.getUser_id());
								AbSharedUtil.putString(LoginActivity.this, "user_name",
										fromJson.getUser_name());
								AbSharedUtil.putString(LoginActivity.this, "head_img",
										fromJson.getHead_img());
								AbSharedUtil.putInt(LoginActivity.this, "user_type",
										fromJson.getUser_type());
								Log.d("userPic",
										"登录后的图片" + fromJson.getHead_img());
								AbSharedUtil.putString(LoginActivity.this, "token",
										fromJson.getToken());
								AbSharedUtil.putString(LoginActivity.this,
										"third_token", fromJson.getThird_token());
								AbSharedUtil.putString(LoginActivity.this,
										"mobilephone", fromJson.getMobilephone());
								AbSharedUtil.putBoolean(LoginActivity.this, "qqLogin", true);
								finish();
							}
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							AbToastUtil.showToast(TheApp.instance,
									error.getMessage());
						}

						@Override
						public void onFinish() {

						}

					});
		}
	}

	/**
	 * Each getString throws on a missing key, and the empty catch hides that. openId then keeps
	 * its previous value. The token and openid are applied to mTencent only when all three values
	 * are non-empty.
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String access_token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(access_token)
					&& !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(access_token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}
	

	/**
	 * Common QQ callback. onComplete checks the reply and then calls doComplete, which subclasses
	 * override; the base doComplete does nothing.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// A null reply and a JSON object with no keys both count as a failed login, and
			// doComplete is not called.
			if (null == response) {
				Toast.makeText(LoginActivity.this, "返回为空,登录失败", Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Toast.makeText(LoginActivity.this, "返回为空,登录失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(LoginActivity.this, "授权成功!", Toast.LENGTH_SHORT).show();
			
			doComplete((JSONObject) response);
		}
		
		protected void doComplete(JSONObject values) {
			
		}

		@Override
		public void onError(UiError e) {
			// Shows the SDK's error detail but leaves the loading dialog open until onResume
			// closes it.
			Toast.makeText(LoginActivity.this, "出错了:" + e.errorDetail, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, "您取消了授权!", Toast.LENGTH_SHORT)
			.show();
			// Cancelling closes the dialog right away.
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands every result to the Tencent SDK, which reports back through loginListener.
		Tencent.onActivityResultData(requestCode, resultCode, data,
				loginListener);
		// For request code 10100, the data also goes to handleLoginData when resultCode is 10101.
		// super is called only for 10100, so other results stop here.
		if (requestCode == 10100) {
			if (resultCode == 10101) {
				mTencent.handleLoginData(data, loginListener);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
	
	
	/**
	 * Builds a fresh dialog on each call, replacing the one from initData. The dialog is closed
	 * and the field set to null on every exit path.
	 */
	private void doLogin() {

		progressDialog = LoadingDialog.createLoadingDialog(this, "");
		progressDialog.show();

		// The phone number is trimmed but the password is not, so spaces in a password are kept.
		String username = et_phone_number.getText().toString().trim();
		// 密码不需要去空格
		String pwd = et_password.getText().toString();
		if (TextUtils.isEmpty(username)) {
			AbToastUtil.showToast(this, "请输入手机号");
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} else if (TextUtils.isEmpty(pwd)) {
			AbToastUtil.showToast(this, "请输入密码");
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} else {
			url = Config.getApi("/api/member/login");
			// If DES3Utils.encode throws, encpwd stays null and is put into the params as is.
			String encpwd = null;
			try {
				encpwd = DES3Utils.encode(pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			params = new AbRequestParams();
			params.put("username", username);
			params.put("password", encpwd);
			params.put("reg_type", 1);
			TheApp.mAbHttpUtil.post(url, params,
					new AbStringHttpResponseListener() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(int statusCode, String content) {
							// The dialog is closed in onSuccess, onFailure and onFinish. Setting
							// the field to null turns the later calls into no-ops.
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							Log.d("userPic", "登录后信息");
							Gson gson = new Gson();
							RootLoginData fromJson = gson.fromJson(content,
									RootLoginData.class);
							boolean flag = fromJson.isSuccess();
							// The server's msg is shown as the failure reason.
							if (!flag) {
								AbToastUtil.showToast(TheApp.instance,
										fromJson.getMsg());
							} else {
								 // On success, saves the token and user fields, opens
								 // MainActivity, sends an "UPDATA" broadcast, resumes JPush if it
								 // was stopped, and closes this screen.
								 EZOpenSDK openSdk = EZOpenSDK.getInstance();  
						         openSdk.setAccessToken(fromJson.getThird_token());
								// 登录成功之后修改is_login状态
								AbSharedUtil.putBoolean(LoginActivity.this,
										"isLogin", true);
								AbToastUtil.showToast(TheApp.instance, "登录成功!");
								// 获取登录数据，并保存到本地
								AbSharedUtil.putInt(LoginActivity.this, "user_id",
										fromJson.getUser_id());
								AbSharedUtil.putInt(LoginActivity.this, "defence_status",
										fromJson.getDefence_status());
								AbSharedUtil.putString(LoginActivity.this, "user_name",
										fromJson.getUser_name());
								AbSharedUtil.putString(LoginActivity.this, "head_img",
										fromJson.getHead_img());
								AbSharedUtil.putInt(LoginActivity.this, "user_type",
										fromJson.getUser_type());
								Log.d("userPic",
										"登录后的图片" + fromJson.getHead_img());
								AbSharedUtil.putString(LoginActivity.this, "token",
										fromJson.getToken());
								AbSharedUtil.putString(LoginActivity.this,
										"third_token", fromJson.getThird_token());
								AbSharedUtil.putString(LoginActivity.this,
										"mobilephone", fromJson.getMobilephone());
								Intent intent_main = new Intent(LoginActivity.this,
										MainActivity.class);
								startActivity(intent_main);
								Intent intent_update = new Intent();
								intent_update.setAction("UPDATA");
								sendBroadcast(intent_update);
								// Resumes push only when it is stopped, so an already running push
								// service is not touched.
								if (JPushInterface.isPushStopped(TheApp.instance)) {
									JPushInterface.resumePush(TheApp.instance);
								}
								finish();
							}
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							AbToastUtil.showToast(TheApp.instance,
									error.getMessage());
						}

						@Override
						public void onFinish() {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}

					});
		}
	}

	private void getCode() {
		// Not trimmed. isMobileNO decides whether the number is valid, after the empty check.
		String phone_no = et_phone_number.getText().toString();
		url = Config.getApi("/common/sms_code/send");
		if (TextUtils.isEmpty(phone_no)) {
			AbToastUtil.showToast(this, "请输入手机号");
		} else if (!AbStrUtil.isMobileNO(phone_no)) {
			AbToastUtil.showToast(this, "请输入正确手机号码");
		} else {
			params = new AbRequestParams();
			params.put("phone_no", phone_no);
			TheApp.mAbHttpUtil.post(url, params,
					new AbStringHttpResponseListener() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(int statusCode, String content) {
							Gson gson = new Gson();
							RootLoginData fromJson = gson.fromJson(content,
									RootLoginData.class);
							boolean flag = fromJson.isSuccess();
							// A rejected request shows a fixed message. An accepted one shows the
							// server's msg and starts the countdown on tv_get_code.
							if (!flag) {
								AbToastUtil.showToast(TheApp.instance, "登录失败!");
							} else {
								AbToastUtil.showToast(TheApp.instance,
										fromJson.getMsg());
								countTimer.start();
							}
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							AbToastUtil.showToast(TheApp.instance,
									error.getMessage());
						}

						@Override
						public void onFinish() {

						}

					});
		}
	}

	/**
	 * Checks in order: empty phone, empty password, empty code, then phone format. Only the first
	 * failing check is reported.
	 */
	private void doRegist() {
		String login_name = et_phone_number.getText().toString();
		String pwd = et_password.getText().toString();
		String code = et_code.getText().toString();

		if (TextUtils.isEmpty(login_name)) {
			AbToastUtil.showToast(this, "请输入手机号");
		} else if (TextUtils.isEmpty(pwd)) {
			AbToastUtil.showToast(this, "请输入密码");
		} else if (TextUtils.isEmpty(code)) {
			AbToastUtil.showToast(this, "请输入验证码");
		} else if (!AbStrUtil.isMobileNO(login_name)) {
			AbToastUtil.showToast(this, "请输入正确手机号码");
		} else {

			url = Config.getApi("/api/member/register");
			String encpwd = null;
			try {
				encpwd = DES3Utils.encode(pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			params = new AbRequestParams();
			params.put("login_name", login_name);
			params.put("password", encpwd);
			params.put("reg_type", 1);
			params.put("code", code);
			TheApp.mAbHttpUtil.post(url, params,
					new AbStringHttpResponseListener() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(int statusCode, String content) {
							Gson gson = new Gson();
							RootLoginData fromJson = gson.fromJson(content,
									RootLoginData.class);
							boolean flag = fromJson.isSuccess();
							if (!flag) {
								AbToastUtil.showToast(TheApp.instance,
										fromJson.getMsg());
							} else {
								AbToastUtil.showToast(TheApp.instance,
										fromJson.getMsg());
								// Returns to login mode so the new account can sign in. The label
								// is set to "注册", tv_get_code becomes INVISIBLE and
								// ll_login_with_third is left hidden, so the screen differs from
								// the tv_regist toggle.
								LoginActivity.this.registerMode = false;
								tv_login.setText("登录");
								tv_regist.setText("注册");
								ll_code.setVisibility(View.GONE);
								tv_get_code.setVisibility(View.INVISIBLE);
							}
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							AbToastUtil.showToast(TheApp.instance,
									error.getMessage());
						}

						@Override
						public void onFinish() {

						}

					});
		}
	}
}
