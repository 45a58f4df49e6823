/*
 * Binds a phone number to a third-party login: the login type, openId and imageUrl arrive by
 * intent, the user requests an SMS code for a phone, then phone, code, openId and type are posted
 * to the register_bind_third API. A ContentObserver on the SMS provider, given et_code and
 * registered in initViews, is removed in onDestroy. On a successful bind the reply's fields are
 * stored in shared preferences, EZOpenSDK gets the third-party token, push is resumed if stopped,
 * and MainActivity opens. Going back finishes the screen and logs out through quitQQ.
 */
package com.cysato.my;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.cysato.MainActivity;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootLoginData;
import com.cysato.util.Config;
import com.cysato.util.ReadSmsContent;
import com.cysato.widget.CountTimer;
import com.tencent.tauth.Tencent;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.widget.ClearEditText;
import com.videogo.openapi.EZOpenSDK;

/**
 * 第三方登录完善信息
 */
public class PerfectInfoActivity extends AbActivity implements View.OnClickListener {

    private Button bt_title_left;
    private TextView tv_title, tv_getCode;
    private ClearEditText et_phone_number, et_code;
    /**
     * App id handed to Tencent.createInstance in quitQQ.
     */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private LinearLayout ll_confirm;
    /**
     * Stays -1 when the "type" extra is missing, and is sent as-is in the bind request.
     */
    private int type = -1;
    private String openId;
    /**
     * Wraps tv_getCode; started only after the server confirms a code was sent.
     */
    private CountTimer countTimer;
    private String imageUrl;
    /**
     * One dialog instance reused for the incomplete-form message, so repeated taps re-show it
     * rather than stacking new ones.
     */
    private AlertDialog alerDialog;

    private ReadSmsContent readSmsContent;

    public String sn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_info);

        initViews();
        initData();
        setListeners();
    }

    @Override
    public void initViews() {
        // Extras are read in initViews, not initData; openId and imageUrl are null when absent.
        type = getIntent().getIntExtra("type", -1);
        openId = getIntent().getStringExtra("openId");
        imageUrl = getIntent().getStringExtra("imageUrl");
        bt_title_left = (Button) findViewById(R.id.bt_title_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("绑定手机号");
        tv_title.setVisibility(View.VISIBLE);
        et_phone_number = (ClearEditText) findViewById(R.id.et_phone_number);
        et_code = (ClearEditText) findViewById(R.id.et_code);
        tv_getCode = (TextView) findViewById(R.id.tv_get_code);
        ll_confirm = (LinearLayout) findViewById(R.id.ll_confirm);
        countTimer = new CountTimer(tv_getCode);
        alerDialog = new AlertDialog.Builder(this).create();

        // 注册一个内容观察者,监听短信
        readSmsContent = new ReadSmsContent(new Handler(), this, et_code);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, readSmsContent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews so the observer does not outlive the activity.
        getContentResolver().unregisterContentObserver(readSmsContent);
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListeners() {
        bt_title_left.setOnClickListener(this);
        tv_getCode.setOnClickListener(this);
        ll_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                getCode();
                break;
            case R.id.ll_confirm:
                registerBindThird();
                break;
            // finish does not end this method, so quitQQ still runs after the screen is marked
            // finishing.
            case R.id.bt_title_left:
                finish();
                quitQQ();
                break;
            default:
                break;
        }
    }

    /**
     * 退出登录QQ
     */
    private void quitQQ() {
        // A fresh Tencent instance is created on each call; the logout is followed by clearing the
        // qqLogin preference.
        Tencent mTencent = Tencent.createInstance(QQ_APP_ID, this);
        mTencent.logout(this);
        AbSharedUtil.putBoolean(this, "qqLogin", false);
    }


    /**
     * 绑定手机号请求
     */
    private void registerBindThird() {
        String phone = et_phone_number.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        String url = Config.getApi("/api/member/register_bind_third");

        // Both fields must be non-empty after trimming; otherwise the dialog is shown and no
        // request is sent.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            alerDialog.setMessage("请填写完整信息");
            alerDialog.show();
            return;
        }

        AbRequestParams params = new AbRequestParams();
        params.put("open_id", openId);
        params.put("phone_no", phone);
        params.put("type", type);
        params.put("code", code);


        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Log.d("userPic", "登录后信息");
                Gson gson = new Gson();
                // The reply is parsed twice: as RootLoginData to read the success flag, and on
                // failure again as Root to get the server's message for the toast.
                RootLoginData root = gson.fromJson(content, RootLoginData.class);
                boolean success = root.isSuccess();
                if (!success) {
                    Root rootError = gson.fromJson(content, Root.class);
                    String msg = rootError.getMsg();
                    AbToastUtil.showToast(TheApp.instance, msg);
                    if ("参数错误".equals(msg)) {

                    }
                } else {
                    // The access token is set on the SDK before MainActivity starts, so screens
                    // opened from there already have it.
                    EZOpenSDK openSdk = EZOpenSDK.getInstance();
                    openSdk.setAccessToken(root.getThird_token());
                    // isLogin is written first, then each field of the reply under its own
                    // preference key, all before MainActivity starts.
                    AbSharedUtil.putBoolean(PerfectInfoActivity.this, "isLogin", true);
                    AbToastUtil.showToast(TheApp.instance, "登录成功!");
                    AbSharedUtil.putInt(PerfectInfoActivity.this, "user_id", root.getUser_id());
                    AbSharedUtil.putString(PerfectInfoActivity.this, "user_name", root.getUser_name());
                    AbSharedUtil.putString(PerfectInfoActivity.this, "head_img", root.getHead_img());
                    AbSharedUtil.putInt(PerfectInfoActivity.this, "user_type", root.getUser_type());
                    AbSharedUtil.putString(PerfectInfoActivity.this, "token", root.getToken());
                    AbSharedUtil.putString(PerfectInfoActivity.this, "third_token", root.getThird_token());
                    AbSharedUtil.putString(PerfectInfoActivity.this, "mobilephone", root.getMobilephone());
                    Intent i = new Intent(PerfectInfoActivity.this, MainActivity.class);
                    PerfectInfoActivity.this.startActivity(i);
                    // resumePush is only called when push is currently stopped; otherwise push
                    // state is left alone.
                    if (JPushInterface.isPushStopped(TheApp.instance)) {
                        JPushInterface.resumePush(TheApp.instance);
                    }
                    // Finishing after startActivity takes this screen off the back stack, so back
                    // from MainActivity does not return here.
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(TheApp.instance, error.getMessage());
            }
        });
    }

    /**
     * 发送验证码
     */
    private void getCode() {
        String phone_no = et_phone_number.getText().toString().trim();
        String url = Config.getApi("/common/sms_code/send");
        AbRequestParams params = new AbRequestParams();

        // Only emptiness is checked; any non-blank text is sent as phone_no without format checks.
        if (TextUtils.isEmpty(phone_no)) {
            AbToastUtil.showToast(this, "请输入手机号");
        } else {
            params.put("phone_no", phone_no);
            TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    Gson gson = new Gson();
                    RootLoginData root = gson.fromJson(content, RootLoginData.class);
                    boolean success = root.isSuccess();
                    // A failed reply shows a fixed message, while a successful one shows the
                    // server's msg and starts the resend countdown.
                    if (!success) {
                        AbToastUtil.showToast(TheApp.instance, "验证码获取失败!");
                    } else {
                        AbToastUtil.showToast(TheApp.instance, root.getMsg());
                        countTimer.start();
                    }
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    AbToastUtil.showToast(TheApp.instance, error.getMessage());
                }
            });
        }
    }

}
