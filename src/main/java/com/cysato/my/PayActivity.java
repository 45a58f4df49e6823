/*
 * Shows the amount due for an order code passed in by intent and lets the user pick one of three
 * payment rows, then starts the matching payment through PayUtil. onClick keeps the three radio
 * buttons exclusive by hand, and the confirm click reads which one is checked to choose a path.
 * The zhifubao result comes back as a message to mHandler, while the weixin result arrives as a
 * Config.WEIXIN_ACTION broadcast caught by WXPayReceiver, which is registered in initViews and
 * unregistered in onDestroy. Both success paths open OrderActivity, broadcast "EXIT" and finish
 * this screen.
 */
package com.cysato.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysato.R;
import com.cysato.util.Config;
import com.cysato.util.api.PayUtil;
import com.cysato.util.zhifubao.PayResult;
import com.ugiant.AbActivity;
import com.ugiant.util.AbToastUtil;

import java.text.DecimalFormat;

/**
 * 支付页面
 */
public class PayActivity extends AbActivity implements View.OnClickListener {
    private Button bt_title_left;
    private TextView tv_title_right, tv_title_name, tv_pay_money, tv_pay_confirm;
    private RadioButton rb_weixin, rb_zhifubao, rb_yinlian;
    private RelativeLayout re_weixin, re_zhifubao, re_yinlian;
    /**
     * Read from the "price" extra, 0 when absent; sent to PayUtil as Double.toString text, so 12.5
     * goes out as "12.5", not the "12.50" shown on screen.
     */
    private double money;
    /**
     * Order code from the "code" extra, null when absent, passed unchanged to both payment calls.
     */
    private String code;
    private PayUtil payUtil;
    /**
     * Created with the activity so the same instance is later passed to both registerReceiver and
     * unregisterReceiver.
     */
    WXPayReceiver receiver = new WXPayReceiver();

    /**
     * Message codes that mHandler switches on; any other what value is ignored.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * 支付宝回调
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // For this code msg.obj must be a String; any other type makes the cast throw
                    // ClassCastException.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿支付宝公钥验签
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                        // OrderActivity is started before this screen finishes, so the user lands
                        // on the order list rather than the previous page.
                        Intent intent = new Intent(PayActivity.this, OrderActivity.class);
                        startActivity(intent);
                        // The "EXIT" broadcast goes out before finish, so any receiver registered
                        // for that action hears it while this activity is still alive.
                        PayActivity.this.sendBroadcast(new Intent("EXIT"));
                        PayActivity.this.finish();

                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(PayActivity.this, "您取消了支付", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // String concatenation turns a null msg.obj into the text "null" instead of
                    // failing.
                    Toast.makeText(PayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        // Order matters: initData writes into tv_pay_money and setListeners attaches to views,
        // both of which initViews must find first.
        initViews();
        initData();
        setListeners();
    }

    @Override
    public void initViews() {
        bt_title_left = (Button) findViewById(R.id.bt_title_left);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText("支付方式");
        tv_title_right.setVisibility(View.GONE);
        tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
        rb_weixin = (RadioButton) findViewById(R.id.rb_weixin);
        rb_zhifubao = (RadioButton) findViewById(R.id.rb_zhifubao);
        rb_yinlian = (RadioButton) findViewById(R.id.rb_yinlian);
        re_weixin = (RelativeLayout) findViewById(R.id.re_weixin);
        re_zhifubao = (RelativeLayout) findViewById(R.id.re_zhifubao);
        re_yinlian = (RelativeLayout) findViewById(R.id.re_yinlian);
        tv_pay_confirm = (TextView) findViewById(R.id.tv_pay_confirm);

        // All three ticks start hidden and unchecked, so until a row is tapped the confirm click
        // falls through to the "请选择支付方式" toast.
        rb_weixin.setVisibility(View.GONE);
        rb_zhifubao.setVisibility(View.GONE);
        rb_yinlian.setVisibility(View.GONE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Config.WEIXIN_ACTION);
        // Registered here and unregistered in onDestroy, so the weixin result is only heard while
        // this screen exists.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void initData() {
        payUtil = new PayUtil(this);
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        money = intent.getDoubleExtra("price", 0);
        // Always two decimals with at least one integer digit: 0 gives "0.00", 12.5 gives "12.50",
        // 3.456 gives "3.46"; the ¥ sign is prepended.
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        tv_pay_money.setText("\u00a5" + decimalFormat.format(money));
    }

    @Override
    public void setListeners() {
        bt_title_left.setOnClickListener(this);
        tv_pay_confirm.setOnClickListener(this);
        re_weixin.setOnClickListener(this);
        re_zhifubao.setOnClickListener(this);
        re_yinlian.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The radio buttons are not grouped, so each row case sets all three checked states
            // and visibilities itself to keep exactly one selected.
            case R.id.re_weixin:
                rb_weixin.setChecked(true);
                rb_zhifubao.setChecked(false);
                rb_yinlian.setChecked(false);
                rb_weixin.setVisibility(View.VISIBLE);
                rb_zhifubao.setVisibility(View.GONE);
                rb_yinlian.setVisibility(View.GONE);
                break;
            case R.id.re_zhifubao:
                rb_weixin.setChecked(false);
                rb_zhifubao.setChecked(true);
                rb_yinlian.setChecked(false);
                rb_weixin.setVisibility(View.GONE);
                rb_zhifubao.setVisibility(View.VISIBLE);
                rb_yinlian.setVisibility(View.GONE);
                break;
            case R.id.re_yinlian:
                rb_weixin.setChecked(false);
                rb_zhifubao.setChecked(false);
                rb_yinlian.setChecked(true);
                rb_weixin.setVisibility(View.GONE);
                rb_zhifubao.setVisibility(View.GONE);
                rb_yinlian.setVisibility(View.VISIBLE);
                break;
            // Checks run weixin, zhifubao, yinlian in that order; because the row handlers leave
            // at most one checked, at most one branch can match.
            case R.id.tv_pay_confirm:
                if (rb_weixin.isChecked()) {
                    payUtil.weixinpay("幸汇视频VIP直播购买", code, money + "");
                } else if (rb_zhifubao.isChecked()) {
                    // mHandler is handed over here, the handler whose SDK_PAY_FLAG case turns the
                    // result string into toasts and navigation.
                    PayUtil.zhifubaoPay(mHandler, this, "幸汇视频VIP直播购买", "幸汇视频VIP直播购买", code, money + "");
                } else if (rb_yinlian.isChecked()) {
                    // The yinlian row can be selected but only shows a not-yet-available toast; no
                    // payment starts.
                    AbToastUtil.showToast(this, "暂未开通,敬请期待!");
                } else {
                    AbToastUtil.showToast(this, "请选择支付方式");
                }
                break;
            case R.id.bt_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 微信支付广播
     */
    class WXPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 20; that value, like any other besides -2 and 0, shows
            // nothing and leaves the screen open.
            int errCode = intent.getIntExtra("errCode", 20);
            if (errCode == -2) {
                Toast.makeText(PayActivity.this, "用户取消支付!", Toast.LENGTH_SHORT).show();
            } else if (errCode == 0) {
                Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                Intent intent02 = new Intent(PayActivity.this, OrderActivity.class);
                PayActivity.this.startActivity(intent02);
                PayActivity.this.sendBroadcast(new Intent("EXIT"));
                PayActivity.this.finish();
            }
        }
    }
}
