/*
 * Lets a signed-in user change one account field (nickname, email or password), chosen by the
 * "action" intent extra, with the current value passed in "value". initViews reads both extras and
 * reshapes one shared layout. For nickname and email only et_update_me is used, pre-filled with
 * the value. For password it becomes the old-password box, and two more fields appear for the new
 * password and its confirmation. Tapping tv_confirm runs adjustContent, and only if that passes
 * does UpdateData post to the member update endpoint; the screen closes once the server reports
 * success. action is read in initViews before either method can run, and both branch on it.
 */
package com.cysato.my;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootData;
import com.cysato.util.Config;
import com.cysato.util.DES3Utils;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbStrUtil;
import com.ugiant.util.AbToastUtil;

public class UpdateMeActivity extends AbActivity implements View.OnClickListener {

    private Button bt_title_left;
    private TextView tv_title_name, tv_show_info, tv_confirm;
    private Button bt_title_right;
    /**
     * Names the field being edited; it is also sent as update_type and, outside password mode, as
     * the request key for the new value.
     */
    private String action;
    private EditText et_update_me;
    private EditText et_update_password;
    private EditText et_update_sure_password;
    private LinearLayout ll_update_password;
    private LinearLayout ll_update_sure_password;
    private String value;
    /**
     * Set twice per submit: adjustContent stores the trimmed plain text in password and
     * surePassword, then UpdateData overwrites all three with DES3-encoded values just before
     * sending.
     */
    private String oldPassword;
    private String password;
    private String surePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_me);
        initViews();
        initData();
        setListeners();
    }

    @Override
    public void initViews() {
        bt_title_left = (Button) findViewById(R.id.bt_title_left);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        bt_title_right = (Button) findViewById(R.id.bt_title_right);
        bt_title_right.setVisibility(View.GONE);
        et_update_me = (EditText) findViewById(R.id.et_update_me);
        et_update_password = (EditText)findViewById(R.id.et_update_password);
        et_update_sure_password = (EditText)findViewById(R.id.et_update_sure_password);
        ll_update_password = (LinearLayout)findViewById(R.id.ll_update_password);
        ll_update_sure_password = (LinearLayout)findViewById(R.id.ll_update_sure_password);
        tv_confirm = (TextView)findViewById(R.id.tv_confirm);
        tv_show_info = (TextView)findViewById(R.id.tv_show_info);
        bt_title_right.setBackgroundResource(R.drawable.ic_done_black_24dp);
        // An action other than the three handled below leaves the inflated layout and its title
        // text untouched, and adjustContent then accepts any input.
        action = getIntent().getStringExtra("action");
        value = getIntent().getStringExtra("value");
        if ("nick_name".equals(action)) {
            tv_title_name.setText("修改昵称");
            if (value!=null || "".equals(value)) {
                et_update_me.setHint("请输入昵称");
                et_update_me.setText(value);
                tv_show_info.setVisibility(View.VISIBLE);
                tv_show_info.setText("4-20个字符，可由中英文、数字、“_”、“-”组成。");
            }
        } else if ("email".equals(action)) {
            tv_title_name.setText("修改邮箱");
            if (value != null || "".equals(value)) {
                et_update_me.setHint("请输入邮箱");
                et_update_me.setText(value);
                tv_show_info.setVisibility(View.VISIBLE);
                tv_show_info.setText("请输入常用的邮箱号码");
            }
        } else if ("password".equals(action)){
            tv_title_name.setText("修改密码");
            tv_show_info.setVisibility(View.GONE);
            ll_update_password.setVisibility(View.VISIBLE);
            ll_update_sure_password.setVisibility(View.VISIBLE);
            tv_confirm.setText("保存");
            // Masks the old password typed into et_update_me; the password variation takes effect
            // only combined with TYPE_CLASS_TEXT.
            et_update_me.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
        }

        // Moves the cursor past any pre-filled text, e.g. to position 8 for an 8-character
        // nickname, or to 0 when the field is empty.
        et_update_me.setSelection(et_update_me.length());


    }

    @Override
    public void initData() {

    }

    @Override
    public void setListeners() {
        bt_title_left.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (adjustContent())
                    UpdateData();
                break;
            case R.id.bt_title_left:
                finish();
                break;
        }
    }

    /**
     * Builds and posts the update request. The sign comes from MD5String.SignUser over the stored
     * user_id and token, and user_id is also sent as its own parameter. In password mode the three
     * values are read from the fields again without trimming, so any leading or trailing spaces
     * are included in what gets encoded.
     */
    private void UpdateData() {
        String url = Config.getApi("/api/member/logined/update");
        String sign = MD5String.SignUser(AbSharedUtil.getInt(this, "user_id"),AbSharedUtil.getString(this, "token"));
        AbRequestParams params = new AbRequestParams();
        params.put("user_id",AbSharedUtil.getInt(this, "user_id"));
        params.put("sign", sign);
        params.put("update_type", action);
        if ("password".equals(action)){
            try {
                oldPassword = DES3Utils.encode(et_update_me.getText().toString());
                password = DES3Utils.encode(et_update_password.getText().toString());
                surePassword = DES3Utils.encode(et_update_sure_password.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("password", password);
            params.put("old_password",oldPassword);
            params.put("sure_password", surePassword);
            Log.e("UpdateMeActivity","action is " + action);
        }else {
            // For nickname or email the parameter key is the action string itself, e.g. a key of
            // "email" carrying the typed text.
            params.put(action, et_update_me.getText().toString());
        }
        TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            public void onStart() {
            }

            // The body is parsed as RootData only to read the success flag. On failure it is
            // parsed again as Root and handed to LoginUtils.showUserTip, and the screen stays
            // open. On success the server's msg is toasted through TheApp.instance and the screen
            // closes.
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                Root root;
                RootData rootData = gson.fromJson(content, RootData.class);
                boolean isSuc = rootData.isSuccess();
                if (!isSuc) {
                    root = gson.fromJson(content, Root.class);
                    LoginUtils.showUserTip(UpdateMeActivity.this, root);
                } else {
                    AbToastUtil.showToast(TheApp.instance, rootData.getMsg());
                    finish();
                }
            }

            // Network or HTTP failures are only logged; the screen stays open and the user sees no
            // message.
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                Log.e("UpdateMeActivity", "failure is " + content);
                Log.e("UpdateMeActivity", "statusCode is " + statusCode);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Checks input before any request is sent, showing a toast and returning false on the first
     * problem. Password mode requires all three fields to be non-empty after trimming, then the
     * new password to equal its confirmation, then the new password to differ from the old one.
     * For example, "abc", "abc", "abc" passes the first two tests and fails the third. Email mode
     * needs AbStrUtil.isEmail to accept the trimmed text. Nickname and any other action pass
     * unchecked.
     */
    private boolean adjustContent() {
        String updateContent = et_update_me.getText().toString().trim();
        if ("password".equals(action)){
            password = et_update_password.getText().toString().trim();
            surePassword = et_update_sure_password.getText().toString().trim();
            if (updateContent.length() == 0 || surePassword.length() == 0 || password.length() == 0){
                AbToastUtil.showToast(TheApp.instance, "请输入完整");
                return false;
            }else if (!password.equals(surePassword)){
                AbToastUtil.showToast(TheApp.instance, "新密码确认不一致");
                return false;
            }else if (password.equals(updateContent)){
                AbToastUtil.showToast(TheApp.instance, "新密码不能与旧密码一致");
                return false;
            }
            return true;
        }else if ("email".equals(action)){
            if (!AbStrUtil.isEmail(updateContent)){
                AbToastUtil.showToast(TheApp.instance, "请输入正确邮箱!");
                return false;
            }else {
                return true;
            }
        } else
            return true;
    }

}
