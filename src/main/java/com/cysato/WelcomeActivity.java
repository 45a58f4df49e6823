/*
 * Splash screen shown full screen in portrait that fades in its text and decides where to go next.
 * If the launch intent carries a userType extra other than null or "null", it sets isXingHui and
 * logs in with the username and pwd extras; otherwise it only arranges navigation on animation
 * end. A background thread counts 2000 ms of unpaused time and, on first launch (notFirst false),
 * opens GuideActivity when time is up. Returning users reach MainActivity through the animation
 * listener or the login callbacks, never through the timer. Pausing freezes the timer, the menu
 * key ends it early, and the back key kills the process.
 */
package com.cysato;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.entity.Root;
import com.cysato.entity.RootLoginData;
import com.cysato.util.Config;
import com.cysato.util.DES3Utils;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.videogo.openapi.EZOpenSDK;

public class WelcomeActivity extends AbActivity {
	/**
	 * Counted in 100 ms steps, and only while the activity is not paused.
	 */
	private long m_dwSplashTime = 2000; // 程序欢迎画面显示时间，根据需要修改
	private boolean m_bPaused = false; // 程序构造暂停
	private boolean m_bSplashActive = true; // 开始显示欢迎画面
	private Animation mFadeInScale;
	private TextView tv_content;
	/**
	 * Read in initViews; false means first launch, which routes to GuideActivity via the timer.
	 */
	private Boolean notFirst;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_welcome);
		// Must run before setListeners and the timer, because both read notFirst and mFadeInScale
		// set here.
		initViews();
    	String userType = getIntent().getStringExtra("userType");
    	// Without a usable userType extra only the animation listener is set; with one, a login
    	// runs and its callbacks handle navigation.
    	if("null".equals(getIntent().getStringExtra("userType"))||getIntent().getStringExtra("userType")==null){
    		setListeners();
    	}else{
    		// Cleared again on logout in FragmentSlideMenu.
    		AbSharedUtil.putBoolean(WelcomeActivity.this, "isXingHui", true);
    		String username = getIntent().getStringExtra("username");
        	String pwd = getIntent().getStringExtra("pwd");
        	dologin(1, username, pwd);
    	}
		// Sleeps 100 ms per loop and adds time only while unpaused, so e.g. one second spent
		// paused lengthens the splash by one second; clearing m_bSplashActive exits the loop at
		// once.
		final Thread splashTimer = new Thread() {
			@Override
			public void run() {
				long ms = 0;
				try {
					while (m_bSplashActive && ms < m_dwSplashTime) {
						sleep(100);
						if (!m_bPaused)
							ms += 100;
					}
					// Only first launches leave from here; returning users leave from the
					// animation end or the login result instead.
					if (!notFirst) {
						startActivity(new Intent(getApplicationContext(), GuideActivity.class));
						finish();
					}
				} catch (final Exception e) {
					Log.e("Splash", e.getMessage());
				}
			}
		};
		splashTimer.start();
	}

	@Override
	public void initViews() {
		notFirst = AbSharedUtil.getBoolean(this, "notFirst", false);
		tv_content = (TextView) findViewById(R.id.tv_content);
		mFadeInScale = AnimationUtils.loadAnimation(this,
				R.anim.welcome_fade_in_scale);
		// Keeps the text at the animation's final frame instead of snapping back.
		mFadeInScale.setFillAfter(true);
		tv_content.startAnimation(mFadeInScale);
	}

	@Override
	public void initData() {
	}

	@Override
	public void setListeners() {
		// For first launches no listener is set, so the animation end does nothing and the timer
		// handles navigation.
		if (notFirst) {
			mFadeInScale.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
					finish();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_bPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_bPaused = false;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Returns true for every key, so all key presses are consumed here.
		super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// Ends the timer loop early; on first launch this opens the guide screen right away.
			m_bSplashActive = false;
			break;

			case KeyEvent.KEYCODE_BACK:
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
		}
		return true;
	}
	
	/**
	 * Posts a login with the password passed through DES3Utils.encode and fixed type and source
	 * parameters, then stores the returned session fields the slide menu reads.
	 */
	public void dologin(int type,String username,String pwd){
		String url = Config.getApi("/api/member/login");
    	try {
			pwd = DES3Utils.encode(pwd);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    	AbRequestParams params = new AbRequestParams();
    	params.put("user_type", 1);
        params.put("reg_type",1);
        params.put("username", username);
        params.put("password",pwd);   
        params.put("source", 1);
        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				
				
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d("userPic","登录后信息");
				Gson gson = new Gson();
	            RootLoginData root = gson.fromJson(content, RootLoginData.class);
	            boolean success = root.isSuccess();
	            // A failed result is parsed again as Root to read its message, but the user sees a
	            // fixed toast.
	            if(!success){
	                Root rootError = gson.fromJson(content, Root.class);
	                String msg = rootError.getMsg();
	                AbToastUtil.showToast(WelcomeActivity.this,"授权失败,请稍后重试!");
	                // Only returning users move on from here; on first launch the timer still
	                // opens the guide.
	                if (notFirst) { // 首次启动由计时器进入引导页
	                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class)); // 进入
	                    finish(); // 结束掉欢迎画面
	                }
	            }else {
		                EZOpenSDK openSdk = EZOpenSDK.getInstance();
		                // The returned third_token is handed to the video SDK as its access token
		                // and also stored.
		                openSdk.setAccessToken(root.getThird_token());
                        AbSharedUtil.putBoolean(WelcomeActivity.this, "isLogin", true);
		                AbToastUtil.showToast(TheApp.instance, "登录成功!");
		                AbSharedUtil.putInt(WelcomeActivity.this, "user_id", root.getUser_id());
		                AbSharedUtil.putString(WelcomeActivity.this, "user_name", root.getUser_name());
		                AbSharedUtil.putString(WelcomeActivity.this, "head_img", root.getHead_img());
		                AbSharedUtil.putInt(WelcomeActivity.this, "user_type",root.getUser_type());
		                Log.d("userPic","登录后的图片"+root.getHead_img());
		                AbSharedUtil.putString(WelcomeActivity.this, "token", root.getToken());
		                AbSharedUtil.putString(WelcomeActivity.this, "third_token",root.getThird_token());
		                AbSharedUtil.putString(WelcomeActivity.this, "mobilephone",root.getMobilephone());
		                // Setting qqLogin makes a later logout from the slide menu also sign out
		                // of the third-party login client.
		                AbSharedUtil.putBoolean(WelcomeActivity.this, "qqLogin", true);			 
		                Intent inten = new Intent();
		                // Receivers registered for "CHANGE_DEVICE" are told that a new session is
		                // available.
		                inten.setAction("CHANGE_DEVICE");
		                sendBroadcast(inten);
		                if (notFirst) { // 首次启动由计时器进入引导页
                            startActivity(new Intent(WelcomeActivity.this, MainActivity.class)); // 进入
		                    finish(); // 结束掉欢迎画面
		                }
	            }
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
				// A network failure leaves the user stored as logged out before navigating.
				AbSharedUtil.putBoolean(WelcomeActivity.this, "isLogin", false);
				if (notFirst) { // 首次启动由计时器进入引导页
					startActivity(new Intent(WelcomeActivity.this, MainActivity.class)); // 进入
					finish(); // 结束掉欢迎画面
				}
			}
			
			@Override
			public void onFinish() {
				
			}
		});
	}
}
