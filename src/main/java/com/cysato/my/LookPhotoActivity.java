/*
 * Displays one picture with its timestamp and source, in one of two modes chosen by the "title"
 * extra. For alarm pictures ("induction") it shows a progress bar, marks the alarm read and loads
 * the image: non-https paths go to the shared image loader, while https paths trigger a server
 * request for the device password, then a worker thread downloads and decrypts the bytes, saves
 * them as JPEG in the screenshot folder and posts the bitmap to mHandler for display. Any other
 * caller passes a local file path that is decoded directly. The path field is shared state:
 * decryptImage replaces it with the saved file, and the popup menu's share (upload, then share
 * dialog) and save actions act on whatever path holds when tapped.
 */
package com.cysato.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.EntityUpload;
import com.cysato.entity.RootData;
import com.cysato.entity.RootDeviceInfo;
import com.cysato.util.AsyncTaskUtil;
import com.cysato.util.Config;
import com.cysato.widget.PhotoView;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 图片浏览 
 */
public class LookPhotoActivity extends AbActivity implements View.OnClickListener{
	
	//标题
	private Button bt_title_left;
	private Button bt_title_right;
	private TextView tv_title_name;
	/**
	 * Built lazily on the first tap of the title's right button and reused for later taps.
	 */
	private PopupWindow mPopupWindow;
	//intent
	private Intent intent;
	//显示照片
	private PhotoView pv;
	//路径
	private String path;
	//照片时刻
	private TextView tv_look_photo_time;
	
	//时间
	private long longDate;
	//来源设备
	private TextView tv_alarm_name;
	//来源设备名
	private String alarmName;
	//进度条
	private ProgressBar pb;
	
	/**
	 * Created only in alarm mode; decryptImage posts the decoded bitmap to it from its worker
	 * thread, so it stays null for local pictures.
	 */
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_photo);
		// All setup happens in initViews; initData is empty, and setListeners needs the buttons
		// found there.
		initViews();
		initData();
		setListeners();
	}

    /**初始化控件**/
	@Override
	public void initViews() {
		intent=getIntent();
		bt_title_left=(Button) findViewById(R.id.bt_title_left);
		bt_title_right=(Button) findViewById(R.id.bt_title_right);
		
		tv_title_name=(TextView) findViewById(R.id.tv_title_name);
		bt_title_right.setBackgroundResource(R.drawable.ic_more_vert_black);
		
		tv_look_photo_time=(TextView) findViewById(R.id.tv_look_photo_time);
	
		tv_alarm_name=(TextView) findViewById(R.id.tv_alarm_name);
		
		pb=(ProgressBar) findViewById(R.id.pb);
		
		//获取路径
		path=intent.getStringExtra("path");
		
		// Defaults to -1 when the extra is missing, which formats as one millisecond before the
		// epoch, shown as 1970-01-01 07:59:59 in the fixed zone below.
		longDate=intent.getLongExtra("longDate", -1);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//初始化Formatter的转换格式。
		// The time is always shown in GMT+08:00, not in the device's own time zone.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		tv_look_photo_time.setText(formatter.format(longDate));
		
		//显示照片
		pv=(PhotoView) findViewById(R.id.pv);
		//给图片设置可缩放等功能
		pv.enable();
		
		// Alarm mode applies only when the extra equals "induction" exactly; a missing or
		// different title falls through to the local-file branch.
		if (null!=intent.getStringExtra("title")&&"induction".equals(intent.getStringExtra("title"))) {
		    pb.setVisibility(View.VISIBLE);
		    //来源设备
			alarmName=intent.getStringExtra("alarmName");
			if (null !=alarmName) {
				tv_alarm_name.setText(alarmName);
			}else {
				tv_alarm_name.setText("无法获取来源设备");
			}
			//设置标题
		    tv_title_name.setText("人体感应事件");
		    
		    // The alarm id is used only to mark the alarm read; without it the unread count is
		    // left untouched.
		    String alarmId = intent.getStringExtra("id");
		    if (null!=alarmId) {
		    	//设置报警已读状态
		    	setAlarmStatus(alarmId);
			}
			//得到图片的Bitmap对象不能在主线程里面，但是设置图片只能在主线程里面，
			//所以主线程和子线程之间传递数据就必须用Handler
			mHandler = new Handler(){

				// The Handler is created on the main thread here, so this runs on that thread; a
				// null bitmap leaves the progress bar spinning.
				@Override
				public void handleMessage(Message msg) {
					//获取到子线程传递过来的Bitmap对象
					Bitmap bmp=(Bitmap) msg.obj;
					if (null !=bmp) {
						//在主线程里面设置图片
						pv.setImageBitmap(bmp);		
						pb.setVisibility(View.GONE);
					}
				}
				
			};
		    if (!path.contains("https://")) {
		    	TheApp.mAbImageLoader.display(pv, path);
		    }else {
		    	String deviceSerial = intent.getStringExtra("deviceSerial");
		    	if (null!=deviceSerial) {
		    		getPwdByDeviceSerial(deviceSerial);
		    	}
		    }
		}else {
			//设置标题
		    tv_title_name.setText("图片详情");
		    tv_alarm_name.setText("截图");
		    // Decodes the local file on the main thread; a missing file is logged and the view
		    // stays empty.
		    try {
				FileInputStream fis = new FileInputStream(path);
				Bitmap bmp = BitmapFactory.decodeStream(fis);
				pv.setImageBitmap(bmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
    /**
     * 通过设备序列号获取设备密码
     * @param deviceSerial
     */
	private void  getPwdByDeviceSerial(String deviceSerial) {
		// Asks the server for the camera details by serial number; only a successful reply
		// carrying a non-null camera and password leads on to decryption.
		String url = Config.getApi("/api/camera/getCameralDetail");
		AbRequestParams params = new AbRequestParams();
		//设备序列号
		params.put("device_serial", deviceSerial);
		// onStart and onFinish are no-ops, and a failed request is ignored, so the screen just
		// keeps showing the progress bar.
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
				//传入设备密码序列号
				RootDeviceInfo rootData = gson.fromJson(content, RootDeviceInfo.class);
				boolean success = rootData.isSuccess();
				if (success) {
					//获取设备密码
					RootDeviceInfo.CameraEntity camera = rootData.getCamera();
					if (null!=camera) {
						final String password =camera.getPassword();
						if (null!=password) {
							if (null!=path) {
								// Downloading runs on a new thread, because Android forbids
								// network I/O on the main thread.
								new Thread(){
									@Override
									public void run() {
										//解密图片
										decryptImage(password);
									};
								}.start();
							}else {
								TheApp.mAbImageLoader.display(pv, path);
							}
						}
					}
				}
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

			}
			
		});

	}

	
    /**
     * 解密图片 
     * @param password
     */
	private void decryptImage(String password) {
		//先从网络读取图片数据，再在本地解密
		InputStream is=null;
		FileOutputStream output=null;
		// Reads the whole response into memory, decrypts it with the device password through the
		// SDK, then saves and displays the result; any exception is logged and no message is sent,
		// so the picture never appears.
		try {
			//将下载好的图片解密,获取解密后的bitmap对象
			URL url = new URL(path);  
			URLConnection con = url.openConnection();  
			//获取文件大小 
			int contentLen = con.getContentLength();  
			// The reported length is only logged; the read loop does not depend on it, which
			// matters since it can be -1 when the server sends no length.
			System.out.println("长度 :" +contentLen);
			
			is = con.getInputStream();  
			//读取图片数据
	        byte[] bs = new byte[512*1000];  
	        // len counts bytes held so far and count is the last read result, -1 at end of stream;
	        // for a 700000-byte picture the first 512000-byte buffer fills, is doubled to 1024000,
	        // and the remaining 188000 bytes bring len to 700000.
	        int len = 0;  
	        int count = 0;
	        while (count!=-1) {
	        	// Reads into the space after the bytes already held; a full buffer is doubled first.
	        	if (len == bs.length) bs = Arrays.copyOf(bs, len * 2);
	        	count = is.read(bs,len,bs.length - len);
	        	if (count!=-1) {
	        		len=len+count;
				}
			}
 
	        // Only the len bytes actually read are passed to decryptData, not the unused tail of
	        // the buffer.
	        byte[] decryptData = EZOpenSDK.getInstance().decryptData(Arrays.copyOf(bs, len), password); 
	        // From here path names the saved local copy, so the save action later finds it already
	        // in the screenshot folder and share uploads this file.
	        path = Config.SCREENSHOT_FILE_PATH + "/" + newFileName(); 
	        output = new FileOutputStream(new File(path)); 
	        // decodeByteArray returns null for bytes it cannot decode; the next call then throws
	        // and the catch below logs it.
	        Bitmap bmp = BitmapFactory.decodeByteArray(decryptData, 0, decryptData.length);
	        //把图片保存到截图目录
	        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
	        // Message.obtain takes a message from the shared pool; the bitmap travels in obj to
	        // handleMessage on the main thread.
	        Message message = Message.obtain();
	        message.obj = bmp;
	        mHandler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			try {
				output.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置报警已读状态
	 * @param alarmId
	 */
    private void setAlarmStatus(final String alarmId) {
    	// flag is shared by the callback's two methods: method() stores the SDK result and
    	// refresh() decrements the stored unread count only when that result was true.
    	AsyncTaskUtil.Callback call = new AsyncTaskUtil.Callback() {
			private boolean flag;
			@Override
			public void refresh(Object result) {
				if (flag) {
					int totalNoReadCount = AbSharedUtil.getInt(LookPhotoActivity.this, "totalNoReadCount");
					// The count never goes below zero: 3 becomes 2, while 0 is left at 0.
					if (totalNoReadCount>0) {
						totalNoReadCount-=1;
						AbSharedUtil.putInt(TheApp.instance, "totalNoReadCount", totalNoReadCount);
					}
				}
			}
			
			@Override
			public Object method() {
				try {
					List<String> list =new ArrayList<String>();
					list.add(alarmId);
					// Marks just this one alarm as read; a BaseException leaves flag false, so the
					// count is not changed.
					flag = EZOpenSDK.getInstance().setAlarmStatus(list, EZConstants.EZAlarmStatus.EZAlarmStatusRead);
				} catch (BaseException e) {
					e.printStackTrace();
				}
				return flag;
			}
		};
		
		new AsyncTaskUtil(call).execute();
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setListeners() {
		
		bt_title_left.setOnClickListener(this);
		// The right button opens the share/save popup menu.
		bt_title_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bt_title_left:
			finish();
			break;
		case R.id.bt_title_right:
			showPopupWindow();
			break;

		default:
			break;
		}
		
	}
	
	
	//*******************************************popupwindow的使用*************************************************/
	/**
	 * popupwindow的定义
	 */
	private void showPopupWindow() {
		// The first call inflates and configures the popup; later calls only show the same
		// instance again.
		if (mPopupWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View contentview = mLayoutInflater.inflate(R.layout.activity_frined_popwindow, null);
			
			contentview.setFocusable(true);
			contentview.setFocusableInTouchMode(true);
			
			
			mPopupWindow = new PopupWindow(this);
			mPopupWindow.setContentView(contentview);
			mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(false); 
			//分享图片
			LinearLayout updateLayout=(LinearLayout) contentview.findViewById(R.id.ll_update);
			TextView tv_update=(TextView) contentview.findViewById(R.id.tv_update);
			//存至本地
			LinearLayout deleteLayout=(LinearLayout) contentview.findViewById(R.id.ll_delete);
			TextView tv_delete=(TextView) contentview.findViewById(R.id.tv_delete);
		 
			tv_update.setText("分享图片");
			tv_delete.setText("存至本地");
			
			//设置监听器
			tv_update.setOnClickListener(onImageOprateListener());
			// Each call makes a new listener, but both behave alike: they dismiss the popup and
			// dispatch on the tapped view's id.
			tv_delete.setOnClickListener(onImageOprateListener());
			
			// Anchored below the right title button, shifted horizontally by -110 pixels.
			mPopupWindow.showAsDropDown(bt_title_right, -110, 0);
		} else {
			mPopupWindow.showAsDropDown(bt_title_right, -110, 0);
		}
	}
	
	/**
	 * 分享与存至本地的监听器
	 */
	private View.OnClickListener onImageOprateListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				switch (v.getId()) {
				case R.id.tv_update://分享图片
				    // Uploads whatever file path currently names; the share dialog is opened only
				    // after the server returns a picture URL.
				    if (null!=path) {
				    	//上传图片
				    	uploadFile(new File(path));
				    }

					break;
				case R.id.tv_delete://存至本地
					// A picture in the screenshot folder (a screenshot, or an alarm picture that the
					// encrypted-image path above saved) is there already; any other is downloaded
					// and saved now, and the task tells whether that worked.
					if (path.startsWith(Config.SCREENSHOT_FILE_PATH)) {
						AbToastUtil.showToast(LookPhotoActivity.this, "下载完成!\n您可以到"+Config.SCREENSHOT_FILE_PATH+"进行查看!");
					} else {
						new downloadImageTask().execute(path);
					}
					break;

				default:
					break;
				}
			}	
		};
	}
	
	/** 
     * 下载网络图片 
     *  
     * @param urlString 
     * @return 
     */  
    public boolean getNetWorkBitmap(String urlString) {  
    	// Runs on the download task's worker thread; returns true only after a 200 response
    	// decodes to a bitmap and that bitmap is written to a new file in the screenshot folder.
    	boolean flag = false;
    	//HttpGet方法
    	HttpGet httpRequest=new HttpGet(urlString);
    	//生成一个请求对象
    	DefaultHttpClient httpclient =new DefaultHttpClient();
    	try {
			HttpResponse httpResponse=httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode()==200) {
				HttpEntity httpEntity=httpResponse.getEntity();
				//得到流
				InputStream is =httpEntity.getContent();
				System.out.println(is.available());
				
				System.out.println("Get, Yes!");
				
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				
				if (null!=bitmap) {
					File file = new File(Config.SCREENSHOT_FILE_PATH, newFileName());
					// The name comes from the current time to the millisecond; a file already
					// holding that name is deleted before writing.
					if (file.exists()) {  
	                       file.delete();  
	                    }  
					FileOutputStream out = new FileOutputStream(file);
					//把图片保存到截图目录
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);  
	                out.flush();  
	                out.close();  
	                //关闭流
	                is.close();
	                flag =true;
				}
				
			}
    	} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
    } 
    /** 
     * 保存图片到SD卡 
     *  
     * @param bitmap 
     */  
    public void saveBitmap(Bitmap bitmap) {  
       
        File file = new File(Config.SCREENSHOT_FILE_PATH, newFileName());  
        if (file.exists()) {  
            file.delete();  
        }  
       
        try {  
            FileOutputStream out = new FileOutputStream(file);  
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);  
            out.flush();  
            out.close();  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    } 
    /*** 
     * 开启AsyncTask来下载图片 
     *  
     * HttpClient实现 
     *  
     */  
     class downloadImageTask extends AsyncTask<String, Integer, Boolean> {  
         @Override  
         protected Boolean doInBackground(String... params) {  
                //调用actvity中的方法  
                return getNetWorkBitmap(params[0]);  
         }  
                   
        @Override  
         protected void onPostExecute(Boolean result) {  
            super.onPostExecute(result);  
            if (result) {  
                AbToastUtil.showToast(LookPhotoActivity.this, "下载完成!\n您可以到"+Config.SCREENSHOT_FILE_PATH+"进行查看!");
            } else {  
              AbToastUtil.showToast(LookPhotoActivity.this, "图片资源无法下载!");
            }  
        }  
              
         @Override  
         protected void onProgressUpdate(Integer... values) {  
                 super.onProgressUpdate(values);  
         }  
    }  
	/*
	 * 使用系统时间为图片命名
	 */
	protected String newFileName() {
		
		// Builds a name from the local time: a 4-digit year, then 2-digit month, day, hour, minute
		// and second, then 3-digit milliseconds, with a leading "/" and ".jpg" appended; MONTH is
		// zero-based, so January's 0 becomes "01".
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);           //获取年份
		int month=ca.get(Calendar.MONTH)+1;         //获取月份
		int day=ca.get(Calendar.DATE);              //获取日
		int hour=ca.get(Calendar.HOUR_OF_DAY);      //小时
		int minute=ca.get(Calendar.MINUTE);         //分
		int second=ca.get(Calendar.SECOND);         //秒
		int mss=ca.get(Calendar.MILLISECOND);       //毫秒
		String filePath = String.format("/%04d%02d%02d%02d%02d%02d%03d", year, month, day, hour, minute, second,mss);
		return filePath+".jpg";
	}
	/**
	 * 上传文件
	 */
	private void uploadFile(File file) {
		
		String url = Config.getApi("/common/photo/upload");
		AbRequestParams params = new AbRequestParams();
		// If attaching the file throws, the error is logged and the request is still posted, just
		// without the image part.
		try {
			File pathRoot = Environment.getExternalStorageDirectory();
			pathRoot.getAbsolutePath();
			params.put("imagefile", file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TheApp.mAbHttpUtil.post(url, params
			    , new AbStringHttpResponseListener() {
			    	@Override
			    	public void onStart() {
			    	}
			    	@Override
			    	public void onFinish() {
			    	}
			    	@Override
			    	public void onSuccess(int statusCode, String content) {
			    		Gson gson = new Gson();
			    		EntityUpload rootData = gson.fromJson(content, EntityUpload.class);
			    		boolean success = rootData.isSuccess();
			    		// On failure the same reply is parsed again as RootData to show the
			    		// server's message, or a fixed retry text when no message is given.
			    		if(!success){
			    			RootData rd = gson.fromJson(content, RootData.class);
			    			String msg = rd.getMsg();
			    			if (msg!=null) {
			    				AbToastUtil.showToast(LookPhotoActivity.this, msg);
							}else {
								AbToastUtil.showToast(LookPhotoActivity.this, "上传失败,请稍后再试!");
							}
				    	}else{
							String pic_url = rootData.getPicUrl();
							if (null!=pic_url) {
								// The returned picture URL serves as the link, image and target of
								// the share dialog, with the share text and site details taken
								// from Config.
								AbSharedUtil.showShare(LookPhotoActivity.this, "我在示例应用中分享了一张图片,快来围观..",
										pic_url, Config.text,
										pic_url, pic_url,
										"这是张不错的图片", Config.site, Config.siteUrl);
							}else {
								AbToastUtil.showToast(LookPhotoActivity.this, "图片地址有误,请重试!");
							}
				    	}
			    	}
			    	@Override
			    	public void onProgress(long bytesWritten, long totalSize) {
			    	}
			    	@Override
			    	public void onFailure(int statusCode, String content,
			    			Throwable error) {
			    		// On network failure the toast shows the error's message text.
			    		AbToastUtil.showToast(LookPhotoActivity.this, error.getMessage());
			    	}
			    });
	}
	
}
