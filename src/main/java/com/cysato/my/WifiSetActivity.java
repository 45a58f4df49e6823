/*
 * Collects the Wi-Fi name and password to be turned into a QR code. On opening, it pre-fills the
 * name from the currently connected Wi-Fi network, or asks the user to connect. Confirm opens
 * WifiCodeActivity with both values as extras under request code 1. When that screen reports
 * RESULT_OK this one also finishes, so the user leaves both screens at once.
 */
package com.cysato.my;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cysato.R;
import com.cysato.TheApp;
import com.ugiant.AbActivity;
import com.ugiant.util.AbToastUtil;

/**
 * WIFI配置工具
 */
public class WifiSetActivity extends AbActivity implements View.OnClickListener {

    private Button bt_title_left;
    private TextView tv_title_name;
    private EditText et_wifi_name,et_wifi_password;
    private TextView tv_title_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_set);
        initViews();
        initData();
        setListeners();
    }

    @Override
    public void initViews() {
        bt_title_left = (Button) findViewById(R.id.bt_title_left);
        tv_title_right = (TextView)findViewById(R.id.tv_title_right);
        tv_title_name = (TextView)findViewById(R.id.tv_title_name);
        tv_title_name.setText("WIFI配置工具");
        tv_title_right.setText("确认");
        et_wifi_name = (EditText)findViewById(R.id.et_wifi_name);
        et_wifi_password = (EditText)findViewById(R.id.et_wifi_password);
    }

    @Override
    public void initData() {
        // The name is pre-filled only when the Wi-Fi state is CONNECTED. Any other state shows a
        // toast and leaves the name field empty for typing by hand. The SSID is taken from
        // NetworkInfo.getExtraInfo, which may return null, hence the check before it is used.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWiFiNetworkInfo.getState() == NetworkInfo.State.CONNECTED){
            String wifiSSID = mWiFiNetworkInfo.getExtraInfo();
            WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            info.getNetworkId();
            info.getIpAddress();
            info.getSSID();
            info.getMacAddress();
            info.getBSSID();
            info.describeContents();
            info.getNetworkId();
            info.getLinkSpeed();
            info.getRssi();
            info.getIpAddress();
            mWiFiNetworkInfo.getType();
            mWiFiNetworkInfo.getSubtype();
            mWiFiNetworkInfo.getState();
            wifi.getWifiState();

            WifiConfiguration config = new WifiConfiguration();
            int status = config.status;
            if (wifiSSID!=null){
                // The system gives the SSID in double quotes; the field and the QR code take the bare name.
                et_wifi_name.setText(wifiSSID.replaceAll("^\"(.*)\"$", "$1"));
            }
        }else {
            AbToastUtil.showToast(this,"请连接wifi");
        }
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
                // Only the password is checked here: an empty password does nothing and shows no
                // message, while an empty name is still passed on.
                String password = et_wifi_password.getText().toString();
                if (password != null && !"".equals(password)){
                    Intent intent = new Intent(TheApp.instance,WifiCodeActivity.class);
                    intent.putExtra("wifiName", et_wifi_name.getText().toString());
                    intent.putExtra("wifiPassword", et_wifi_password.getText().toString());
                    // Request code 1 is the value matched in onActivityResult.
                    startActivityForResult(intent, 1);
                }

                break;
        }
    }

    /**
     * Closes this screen only when the QR screen was confirmed. Leaving that screen with its back
     * button yields RESULT_CANCELED by default, which returns the user here with the entered
     * values still in place for editing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 &&  resultCode == RESULT_OK ) {
                finish();
        }
    }

}
