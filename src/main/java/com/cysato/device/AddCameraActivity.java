/*
 * Lets the user look up a camera by its serial number, add it to their account through the
 * EZOpenSDK, and then register the binding with the app's own server. The intent extras "type" and
 * "result" decide at start-up where the serial number comes from: it is typed in ("input"), or it
 * is cut out of a scanned code ("scan") together with a verify code. Probing the device and adding
 * it both run on plain worker threads that report back only through sendMessage. MessageHandler,
 * created on the main thread, turns each message code into a handler method that shows toasts,
 * redraws the result page or starts the next step. A successful add leads to a device-info lookup,
 * then to bindCamera's HTTP post, and on success to a broadcast and MainActivity.
 */
package com.cysato.device;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.MainActivity;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootData;
import com.cysato.my.LoginActivity;
import com.cysato.util.ActivityUtils;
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
import com.videogo.exception.ExtraException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.LocalValidate;
import com.videogo.util.LogUtil;
import com.videogo.util.Utils;

/**
 * @ClassName: AddCameraActivity
 * @Description: 添加设备界面
 */
public class AddCameraActivity extends AbActivity implements View.OnClickListener {

    private static final String TAG = "AddCameraActivity";
    /** 消息：查询设备失败 */
    protected static final int MSG_QUERY_CAMERA_FAIL = 0;

    /** 消息：查询设备成功 */
    protected static final int MSG_QUERY_CAMERA_SUCCESS = 1;
    /** 查询结果：更新UI为设备信息页面 */
    private static final int QR_SUCCESS = 1;

    /** 查询结果：更新UI为设备已被添加页面 */
    private static final int QR_FAIL_BUT_ADD = 2;

    /** 查询结果：更新UI为网络不给力页面 */
    private static final int QR_FAIL_NETWORD_EXCEPTION = 3;

    /** 查询结果：更新UI为服务器超载页面 */
    private static final int QR_FAIL_SERVADDR_EEROR = 4;

    /** 查询结果：更新UI为设备尚未连接网络页面 */
    private static final int QR_FAIL_NOT_ONLINE = 5;

    /**
     * The add and validation codes share the msg.what space with the query codes 0 and 1, so a new
     * message code must differ from 0, 1, 8, 9, 10 and 12 or MessageHandler would route it to the
     * wrong branch.
     */
    private static final int MSG_ADD_CAMERA_SUCCESS = 10;

    private static final int MSG_ADD_CAMERA_FAIL = 12;

    private static final int MSG_LOCAL_VALIDATE_SERIALNO_FAIL = 8;
    private static final int MSG_LOCAL_VALIDATE_CAMERA_PSW_FAIL = 9;

    @SuppressWarnings("unused")
	private static final int SHOW_DIALOG_SET_WIFI = 16;

    /** 设备探测信息 */
	private EZProbeDeviceInfo mEZProbeDeviceInfo = null;
    /** EZOpenSDk实例 */
    private EZOpenSDK mEZOpenSDK = null;
    /** 本地信息管理器 */
    @SuppressWarnings("unused")
	private LocalInfo mLocalInfo = null;
    /** MessageHandler实例 */
    private MessageHandler mMsgHandler = null;

    private ImageView iv_carema;//设备图标
    private TextView tv_carema_state;//设备状态提示
    private TextView tv_carema_name;//设备名称
    private Button bt_activation_carema;//设备未连接网络时显示的按钮
    private Button bt_add_carema;//添加设备按钮
    private TextView tv_tip;//旁边的提示
    private TextView tv_title_name;
    private Button bt_title_left;
    private TextView tv_title_right;
    /**
     * Reassigned from the "type" intent extra in initViews, compared against "input" and "scan" in
     * initData and onClick, and forwarded unchanged to both Wi-Fi activities.
     */
    private String type = "";// 是通过什么方式跳转到这个页面的
    /**
     * camera serial number
     */
    private String mSerialNoStr = "";
    // dialog
    private Dialog dialog;
	private LinearLayout ll_success;
	@SuppressWarnings("unused")
	private String mDeviceType;
	/**
	 * Stays null for typed serial numbers until the dialog fills it; scan mode sets it in
	 * initViews. It is sent to addDevice, to the Wi-Fi activities and to bindCamera as "password",
	 * and handleAddCameraFail clears it before asking again.
	 */
	private String mVerifyCode = null;
	/**
	 * Created in init and replaced again at the start of every searchCameraBySN call.
	 */
	private LocalValidate mLocalValidate = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: init creates the handler before any query can post to it, initViews
        // sets type and mSerialNoStr before initData reads them, and the views must exist before
        // any handler callback touches them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera);
        init();
        initViews();
        initData();
        setListeners();
    }

    private void init() {
        mLocalValidate = new LocalValidate();
        // A no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so messages posted from the worker threads are handled where views may be
        // changed.
        mMsgHandler = new MessageHandler();
        mEZOpenSDK = EZOpenSDK.getInstance();
        mLocalInfo = LocalInfo.getInstance();
    }

    @Override
    public void initViews() {
        // 判断是输入序列号添加还是扫描二维吗添加的
        type = getIntent().getStringExtra("type");
        String result = getIntent().getStringExtra("result");
        // Typed input uses the whole "result" extra as the serial number, with no trimming or
        // checking here; searchCameraBySN validates it next.
        if (type.equals("input")){
        	mSerialNoStr = result;
        }
        else{
        	//分割出设备序列号和验证码
            int index = result.indexOf("\r"); 
            // The scanned text is cut at fixed offsets after the first carriage return. If "\r" is
            // at index 4, the serial number is characters 5 to 13 (9 characters), and the verify
            // code is characters 15 to 20 (6 characters). With no "\r", indexOf gives -1, so the
            // cuts become 0 to 8 and 10 to 15.
            mSerialNoStr = result.substring(index+1, index+10); 
            mVerifyCode = result.substring(index+11, index+17); 
        } 
        ll_success = (LinearLayout) findViewById(R.id.ll_success);
        iv_carema = (ImageView) findViewById(R.id.iv_carema);
        bt_add_carema = (Button) findViewById(R.id.bt_add_carema);
        bt_activation_carema = (Button) findViewById(R.id.bt_activation_carema);
        tv_carema_name = (TextView) findViewById(R.id.tv_carema_name);
        tv_carema_state = (TextView) findViewById(R.id.tv_carema_state);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        bt_title_left = (Button) findViewById(R.id.bt_title_left);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_right.setVisibility(View.INVISIBLE);//不显示
        tv_title_name.setText("结果");
    }
    @Override
    public void initData() {
        // Both modes run the same query; any other type value starts no query, and the page keeps
        // its layout defaults.
        if (type.equals("input")){
        	//手动输入的
        	searchCameraBySN();
        }else if (type.equals("scan")){
        	//扫描二维码的
        	searchCameraBySN();
        }  
    }

    @Override
    public void setListeners() {
    	bt_add_carema.setOnClickListener(this);
    	bt_activation_carema.setOnClickListener(this);
    	bt_title_left.setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 添加设备页面的显示的按钮
		case R.id.bt_add_carema:
			// The branch is chosen by the button's current label. QueryResultsShowView relabels it
			// "连接网络" for an offline device, so any label other than "添加该设备" sends the user to the
			// Wi-Fi setup flow. Typed serial numbers still need a verify code from the dialog,
			// while scanned ones already carry one.
			if (bt_add_carema.getText().toString().equals("添加该设备")) {
				if (type.equals("input")) {
					// 输入设备序列号
					showInputCameraVerifyCodeDlg();
				} else if (type.equals("scan")) {
					// 扫描二维码
					addQueryCameraAddVerifyCode();
				}
			} else {
				// 跳到连接wifi界面
				Intent inten = new Intent(this, AutoWifiOneActivity.class);
				// The same three extras go to both Wi-Fi activities, so mVerifyCode may still be
				// null here in input mode.
				inten.putExtra("type", type);
				inten.putExtra("mSerialNoStr", mSerialNoStr);
				inten.putExtra("mVerifyCode", mVerifyCode);
				startActivity(inten);
			}
			break;
		// 设备未连接网络时显示的按钮
		case R.id.bt_activation_carema:
			//跳到重启wifi页面
			Intent inten = new Intent(this, AutoWifiRestartActivity.class);
			inten.putExtra("type", type);
			inten.putExtra("mSerialNoStr", mSerialNoStr);
			inten.putExtra("mVerifyCode", mVerifyCode);
			startActivity(inten);
			break;
		case R.id.bt_title_left:
			//返回上一界面
			finish();
			break;
		}
	}
    
	
	/**
	 * @TODO 根据序列号，查询需要添加的设备相关信息
	 */
    public void searchCameraBySN() {
        // Local validation runs before any network use. Its error code travels through the handler
        // to handleLocalValidateSerialNoFail, and the return skips the probe.
        mLocalValidate = new LocalValidate();
        // 合法性验证
        try {
            mLocalValidate.localValidatSerialNo(mSerialNoStr);
        } catch (ExtraException e) {
            sendMessage(MSG_LOCAL_VALIDATE_SERIALNO_FAIL, e.getErrorCode());
            LogUtil.errorLog(TAG,"searchCameraBySN-> local validate serial no fail, errCode:" + e.getErrorCode());
            return;
        }

        // Without a network only a toast appears; the result page is left unchanged and no query
        // runs.
        if (!ConnectionDetector.isNetworkAvailable(AddCameraActivity.this)) {
        	AbToastUtil.showToast(this, "查询失败，网络不给力");
        } else {
            // probeDeviceInfo blocks, so it runs on a new thread. The info is stored in
            // mEZProbeDeviceInfo before the success message is posted, because
            // handleQueryCameraSuccess and QueryResultsShowView read that field on the main
            // thread.
            new Thread() {
                public void run() {
                    try {
                        mEZProbeDeviceInfo = mEZOpenSDK.probeDeviceInfo(mSerialNoStr);
                        sendMessage(MSG_QUERY_CAMERA_SUCCESS);
                        LogUtil.infoLog(TAG,"getCameraInfo success");
                    } catch (BaseException e) {
                        sendMessage(MSG_QUERY_CAMERA_FAIL, e.getErrorCode());
                        LogUtil.infoLog(TAG,"probeDeviceInfo fail :" + e.getErrorCode());
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }
    
    // 提示输入设备验证码
 	private void showInputCameraVerifyCodeDlg() {
 		// 引入窗口配置文件
 		View view = getLayoutInflater().inflate(R.layout.activity_input_verifycode, null);
 		// 创建对话框
 		dialog = new Dialog(this, R.style.inPutDialog);
 		// 设置对话框布局
 		dialog.setContentView(view, new ViewGroup.LayoutParams((int) (TheApp.screenWidth * 0.8),
 				(int) (TheApp.screenHeight * 0.4)));
 		// The dialog is sized just above to 80% of TheApp's screen width and 40% of its height;
 		// for example, a 1080 by 1920 screen gives 864 by 768 pixels.
 		dialog.show();
 		final EditText et_verifycode = (EditText) view.findViewById(R.id.et_verifycode);
 		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
 		Button bt_confirm = (Button) view.findViewById(R.id.bt_confirm);
 		bt_cancel.setOnClickListener(new View.OnClickListener() {

 			@Override
 			public void onClick(View v) {
 				dialog.dismiss();
 			}
 		});
 		bt_confirm.setOnClickListener(new View.OnClickListener() {

 			@Override
 			public void onClick(View v) {
 				// Emptiness is checked before trimming, so input of only spaces passes this test
 				// and the stored code becomes the trimmed, empty string.
 				if (TextUtils.isEmpty(et_verifycode.getText().toString())) {
 					AbToastUtil.showToast(AddCameraActivity.this, "请输入验证码!");
 					return;
 				}
 				mVerifyCode = et_verifycode.getText().toString().trim();
 				addQueryCameraAddVerifyCode();
 				// The dialog closes as soon as the add thread starts; the outcome arrives later
 				// through MessageHandler, and for the bad-code cases this method is called again
 				// with a fresh dialog.
 				dialog.dismiss();
 			}
 		});
 		dialog.setCanceledOnTouchOutside(true);
 	}
 	
 	private void addQueryCameraAddVerifyCode() {
        // Same connectivity gate as the query: offline means a toast and no add attempt.
        if (!ConnectionDetector.isNetworkAvailable(AddCameraActivity.this)) {
            AbToastUtil.showToast(this, "添加失败，请检查您的网络");
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // 添加需要验证码的设备
                        mEZOpenSDK.addDevice(mSerialNoStr, mVerifyCode);
                        // Success carries no argument; handleAddCameraSuccess looks the device up
                        // again by mSerialNoStr.
                        sendMessage(MSG_ADD_CAMERA_SUCCESS);
                    } catch (BaseException e) {
                        sendMessage(MSG_ADD_CAMERA_FAIL, e.getErrorCode());
                        LogUtil.errorLog(TAG,"add camera fail");
                    }
            }
            }.start();
        }
    }
	
	/**
     * @commit 发送消息
     * @param msgCode
     */
    private void sendMessage(int msgCode) { 
        // Message.obtain takes a message from the shared pool instead of allocating one. If the
        // handler is missing, the result is only logged and the page never updates.
        if (null != mMsgHandler) {
        	Message msg = Message.obtain();
            msg.what = msgCode;
            mMsgHandler.sendMessage(msg);
        } else {
            LogUtil.errorLog(TAG, "sendMessage-> mMsgHandler object is null");
        }
    }
    
    /**
     * @commit 发送消息
     * @param msgCode 消息类型
     * @param errorCode 错误码
     */
    private void sendMessage(int msgCode, int errorCode) {
        if (null != mMsgHandler) {
        	Message msg = Message.obtain();
            msg.what = msgCode;
            // arg1 carries the SDK error code to the handler method, which switches on it.
            msg.arg1 = errorCode;
            mMsgHandler.sendMessage(msg);
        } else {
            LogUtil.errorLog(TAG, "sendMessage-> mMsgHandler object is null");
        }
    }
    
    /**
     * @commit 处理序列号合法性验证失败
     * @param  errCode
     */
    private void handleLocalValidateSerialNoFail(int errCode) {
        
        // Only these two codes get their own text; every other code falls through to a generic
        // message and is logged.
        switch (errCode) {
            case 410026:
            	AbToastUtil.showToast(this,"序列号不能为空");
                break;
                
            case 410030:
            	AbToastUtil.showToast(this,"请输入正确的序列号");
                break;
                
            default:
            	AbToastUtil.showToast(this,"序列号错误");
                LogUtil.errorLog(TAG,"handleLocalValidateSerialNoFail-> unkown error, errCode:" + errCode);
                break;
        }
    }
    
    /**
     * @commit 处理添加设备成功
     */
    private void handleAddCameraSuccess() {
    	// The anonymous field info carries the device lookup from method() to refresh(), which
    	// reads that field rather than its result argument.
    	AsyncTaskUtil.Callback callback = new AsyncTaskUtil.Callback() {
    		EZDeviceInfo info;
			@Override
			public void refresh(Object result) {
				if(info!=null){
					String device_id = info.getDeviceId();
					String device_name = info.getDeviceName();
					String remark = info.getDeviceName();
					String pic_url = info.getPicUrl();
					//绑定设备
					bindCamera(device_id,device_name,pic_url);
				}
			}
			@Override
			public Object method() {
				//获取设备信息
				try {
					// On a BaseException info keeps its previous value, null on the first run, so
					// refresh binds nothing and only the toast remains.
					info = EZOpenSDK.getInstance().getDeviceInfoBySerial(mSerialNoStr);
    				String device_id = info.getDeviceId();
    				String pic_url = info.getPicUrl();
					Utils.getCameraId(info.getDeviceId());
				} catch (BaseException e) {
					e.printStackTrace();
					AbToastUtil.showToastInThread(AddCameraActivity.this,"获取设备信息失败!");
				}
				return info;
			}
		};
		new AsyncTaskUtil(callback).execute();
        
    }
    
	private void bindCamera(String device_id,String device_name,String pic_url) {
		// Config.getApi turns the relative path into the full request URL.
		String url=Config.getApi("/api/logined/camera/bindCamera");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id",AbSharedUtil.getInt(TheApp.instance, "user_id"));
		// The sign parameter is computed by MD5String.SignUser from the user id and token saved in
		// shared preferences, the same id sent as user_id.
		String sign=MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"), AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign",sign);
		params.put("device_id",device_id);
		params.put("device_name",device_name);
		params.put("pic_url",pic_url);
		params.put("device_serial",mSerialNoStr);
		// The verify code used for the SDK add is reused as the password field, while remark is
		// always sent empty.
		params.put("password",mVerifyCode);
		params.put("remark","");
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				// The body is parsed twice: as RootData only to read the success flag, and on
				// failure as Root so LoginUtils.showUserTip can present the server's answer.
				Gson gson = new Gson();
				RootData rootData = gson.fromJson(content,RootData.class);
				boolean isSuccess = rootData.isSuccess();
				if(isSuccess){
        			AbToastUtil.showToast(AddCameraActivity.this,"绑定设备成功!");
        			//广播设备变更
        			Intent inten=new Intent();
            		// The "CHANGE_DEVICE" broadcast lets receivers elsewhere in the app refresh
            		// their device lists before MainActivity is opened. This activity is not
            		// finished here.
            		inten.setAction("CHANGE_DEVICE");
            		sendBroadcast(inten);
        			startActivity(new Intent(AddCameraActivity.this, MainActivity.class));
				}else{
		    		LoginUtils.showUserTip(AddCameraActivity.this, gson.fromJson(content,Root.class));
				}
			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Transport failures show the throwable's message through the application context.
				AbToastUtil.showToast(TheApp.instance,error.getMessage());
			}

			@Override
			public void onFinish() {
				
			}
		});
	}
      
    
    /**
     * @commit 处理查询设备成功
     */
    private void handleQueryCameraSuccess(){
    	bt_add_carema.setVisibility(View.VISIBLE);
    	iv_carema.setVisibility(View.VISIBLE);
        tv_carema_name.setVisibility(View.VISIBLE);
        
        @SuppressWarnings("unused")
		String displayName = mEZProbeDeviceInfo.getDisplayName();
        String releaseVersion = mEZProbeDeviceInfo.getReleaseVersion();
        
        // This label is replaced right away by QueryResultsShowView(QR_SUCCESS), which writes the
        // formatted serial number into the same view.
        tv_carema_name.setText(releaseVersion);
        QueryResultsShowView(QR_SUCCESS);
    }
    
    /**
     * @commit 处理查询设备失败
     */
    private void handleQueryCameraFail(int errCode) {
        // Codes are grouped by the page they lead to: network errors and unknown codes go to the
        // network page, server-busy codes to the server page, not-online codes to the activation
        // page, and already-added codes to the "already added" page. The remaining cases only show
        // toasts or nothing.
        switch (errCode) {
        case 2030:
        case 102020:
            AbToastUtil.showToast(this,"平台不支持型号添加");
            AbToastUtil.showToast(this,"查询失败");
            AbToastUtil.showToast(this,"验证硬件特征码失败");
            break;
        case 10002:
            AbToastUtil.showToast(this,"你的账号已过期, 请重新登录!");
            // An expired session opens LoginActivity without finishing this page or changing its
            // views.
            startActivity(new Intent(AddCameraActivity.this, LoginActivity.class));
            break;
        case 20006:
            AbToastUtil.showToast(this,"查询失败，网络不给力");
            QueryResultsShowView(QR_FAIL_NETWORD_EXCEPTION);
            break;
        case 50000:
        case 100002:
            AbToastUtil.showToast(this,"查询失败，服务器太忙了");
            QueryResultsShowView(QR_FAIL_SERVADDR_EEROR);
            break;
        case 100001:
            AbToastUtil.showToast(this,"查询失败，网络不给力");
            QueryResultsShowView(QR_FAIL_NETWORD_EXCEPTION);
            break;
        case 101014:
            // This code is ignored on purpose in the switch: no toast and no page change.
            break;
        case 102003:
            QueryResultsShowView(QR_FAIL_NOT_ONLINE);
            break;
        case 106002:
            AbToastUtil.showToast(this,"验证硬件特征码失败");
            break;
        case 120002:
        case 120023:
            QueryResultsShowView(QR_FAIL_NOT_ONLINE);
            break;
        case 120020:
            QueryResultsShowView(QR_FAIL_BUT_ADD);
            break;
        case 120022:
            QueryResultsShowView(QR_FAIL_BUT_ADD);
            break;
        case 120024:
        case 120029:
            QueryResultsShowView(QR_FAIL_BUT_ADD);
            break;
            
        default:
            AbToastUtil.showToast(this,"查询失败");
            LogUtil.errorLog(TAG, "handleQueryCameraFail-> unkown error, errCode:" + errCode);
            QueryResultsShowView(QR_FAIL_NETWORD_EXCEPTION);
            break;
        }
    }
    
    
    /**
     * @commit 处理添加设备失败
     * @param  errCode
     */
    private void handleAddCameraFail(int errCode) {
        // Two cases reopen the verify-code dialog so the user can retry; the rest show a toast or
        // call an ActivityUtils helper.
        switch (errCode) {
        case 2003:
        	AbToastUtil.showToast(this,"设备不在线");
            break;
        case 5002:
        	// 5002 clears the code to null, while 120010 below clears it to an empty string; both
        	// then reopen the dialog, which sets it again before the next addDevice.
        	mVerifyCode = null;
        	AbToastUtil.showToast(this,"您输入的验证码不正确，请重新输入");
        	showInputCameraVerifyCodeDlg();
        	break;
        case 10002:
            ActivityUtils.handleSessionException(AddCameraActivity.this);
            break;
        case 20006:
        	//网络不给力
        	AbToastUtil.showToast(this,"添加失败，请检查您的网络");
            break;
        case 50000:
        	//操作失败
        	AbToastUtil.showToast(this,"操作失败");
        	break;
        case 102009:
        	//设备响应超时
        	AbToastUtil.showToast(this,"设备响应超时，请检查您的网络");
        	break;
        case 105043://设备个数已达到上限
        	AbToastUtil.showToast(this,"设备添加数目已达上限");
        	break;
        case 106002:
            // The hardware error is passed to ActivityUtils with a null second argument.
            ActivityUtils.handleHardwareError(this, null);
            break;
        case 120002:
        	AbToastUtil.showToast(this,"设备未注册，请检查您的设备网络");
            break;
            
        case 120010:// 设备验证码输入错误
        	LogUtil.debugLog(TAG, "添加摄像头 失败 验证码错误 = " + errCode);
        	mVerifyCode = "";// 密码清空
        	AbToastUtil.showToast(this,"您输入的验证码不正确，请重新输入");
        	showInputCameraVerifyCodeDlg();
            break;
        default:
        	AbToastUtil.showToast(this,"操作失败");
            LogUtil.errorLog(TAG, "handleAddCameraFail->unkown error, errCode:" + errCode);
            break;
        }
    }
    
    
    /**
     * @commit 处理设备密码本地校验失败
     */
    private void handleLocalValidateCameraPswFail(int errCode){
     switch (errCode) {
        case 410029:
        	AbToastUtil.showToast(this,"设备密码不能为空");
            break;
        default:
            AbToastUtil.showToast(this,"设备密码错误");
            LogUtil.errorLog(TAG, "handleLocalValidateCameraPswFail-> unkown error, errCode:" + errCode);
            break;
          
        }
    }    
    
    /**
     * 
     * @param queryResult  查询结果
     * 		      
     */
    private void QueryResultsShowView(int queryResult) {
        // Each result constant sets its own mix of label text and visibility on the shared views;
        // any other value changes nothing.
        switch (queryResult) {
            case QR_SUCCESS:
                String displayName = mEZProbeDeviceInfo.getDisplayName();
                // The name view shows the serial number as formatted by AbUtilStr.setString, not
                // the probed display name.
                tv_carema_name.setText(AbUtilStr.setString(mSerialNoStr));
                //显示设备缩略图
                String defaultPicPath = mEZProbeDeviceInfo.getDefaultPicPath();
                // The thumbnail comes from the probe's default picture path and is loaded through
                // the shared TheApp image loader.
                TheApp.mAbImageLoader.display(iv_carema, defaultPicPath);
                bt_activation_carema.setVisibility(View.GONE);
                tv_carema_state.setVisibility(View.GONE);
                tv_tip.setVisibility(View.GONE);
                tv_tip.setVisibility(View.GONE);
                break;
            case QR_FAIL_BUT_ADD:
            	tv_carema_name.setText("此设备已被添加,请添加其他设备");
                bt_activation_carema.setVisibility(View.GONE);
                tv_carema_state.setVisibility(View.GONE);
                tv_tip.setVisibility(View.GONE);
                bt_add_carema.setVisibility(View.GONE);
                break;
            case QR_FAIL_NETWORD_EXCEPTION:
                // 网络异常
            	bt_add_carema.setVisibility(View.GONE);
                tv_carema_name.setVisibility(View.GONE);
                bt_activation_carema.setVisibility(View.GONE);
                tv_carema_state.setVisibility(View.GONE);
                tv_tip.setVisibility(View.GONE);
                bt_add_carema.setVisibility(View.GONE);
                break;
            case QR_FAIL_SERVADDR_EEROR:
            	tv_carema_name.setText("查询失败，服务器太忙了");
                bt_activation_carema.setVisibility(View.GONE);
                tv_carema_state.setVisibility(View.GONE);
                tv_tip.setVisibility(View.GONE);
                bt_add_carema.setVisibility(View.GONE);
                break;
            // Relabeling bt_add_carema here is what later sends onClick into the Wi-Fi branch
            // instead of adding, and the activation button appears beside it.
            case QR_FAIL_NOT_ONLINE: 
            	//显示连接网络并激活设备按钮
            	tv_carema_state.setText("尚未连接好网络");
            	bt_add_carema.setText("连接网络");
            	bt_activation_carema.setText("激活设备");
            	bt_activation_carema.setVisibility(View.VISIBLE);
                tv_carema_name.setVisibility(View.INVISIBLE);
                tv_tip.setVisibility(View.VISIBLE);
                break;
              
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply is handled: its "result" extra is shown as a toast and nothing
        // else changes.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            AbToastUtil.showToast(this, result);
        }
    }
    
    /**
     * Runs on the main thread that created it and sends each message code to one handler method,
     * passing arg1 as the error code where the sender set one. Unknown codes are dropped.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //查询设备信息失败
                case MSG_QUERY_CAMERA_FAIL:
                    handleQueryCameraFail(msg.arg1);
                    break;
                
                //查询设备信息成功 
                case MSG_QUERY_CAMERA_SUCCESS:
                    handleQueryCameraSuccess();
                    break;
                   
                case MSG_LOCAL_VALIDATE_SERIALNO_FAIL: 
                    handleLocalValidateSerialNoFail(msg.arg1);
                    break;
                    
                case MSG_LOCAL_VALIDATE_CAMERA_PSW_FAIL:
                    handleLocalValidateCameraPswFail(msg.arg1);
                    break;
                    
                case MSG_ADD_CAMERA_SUCCESS:
                    handleAddCameraSuccess();
                    break;
                    
                case MSG_ADD_CAMERA_FAIL:
                    handleAddCameraFail(msg.arg1);
                    break;
                    
                default:
                    break;
            }
        }
    };
    
}
