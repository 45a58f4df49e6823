/*
 * Lists either screenshots or recorded videos from the device media store in a list with sticky
 * month headers, and lets the user open, select and delete them. initData picks the media type
 * from showingPhotos and starts a worker thread. That thread queries MediaStore, keeps rows whose
 * path matches the app folder, builds VideoEntity items and posts them to mHandler as SCAN_OK. The
 * handler, on the UI thread, installs a new SortAdapter and sets the title, toggle icon and empty
 * state. The text of tv_title_right holds the edit-mode state, which controls checkbox visibility,
 * row clicks and the delete button.
 */
package com.cysato.my;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video.VideoColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cysato.R;
import com.cysato.entity.VideoEntity;
import com.cysato.realplay.VideoPlayBackActivity;
import com.cysato.util.Config;
import com.cysato.util.NativeImageLoader;
import com.cysato.util.NativeImageLoader.NativeImageCallBack;
import com.cysato.widget.MyDialog;
import com.cysato.widget.MyLinearLayout;
import com.cysato.widget.stickyList.StickyListHeadersAdapter;
import com.cysato.widget.stickyList.StickyListHeadersListView;
import com.ugiant.AbActivity;
import com.ugiant.util.AbToastUtil;
import com.videogo.util.MediaScanner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 我的相册界面
 */
public class AlbumActivity extends AbActivity implements OnClickListener {

	private static String TAG = AlbumActivity.class.getSimpleName();
	private Button bt_title_left;
	private TextView tv_title_right;
	private TextView tv_title_name;
	private Button bt_title_right;
	private boolean showingPhotos = true;
	private SortAdapter adapter;
	private StickyListHeadersListView lv;
	/**
	 * Replaced as a whole by each SCAN_OK message; edit and delete change its entries in place,
	 * and the adapter holds the same reference, so those changes show after updateView.
	 */
	private List<VideoEntity> list = new ArrayList<VideoEntity>();
	private MyLinearLayout ll_status;

	/**
	 * Maps a month label to the date of the first item seen in that month, and that value becomes
	 * every later item's header id for the month. Both workers write to it and it is never
	 * cleared, so a month keeps its first value across reloads; e.g. items at 5000 and 3000 in one
	 * month both get firstDay 5000.
	 */
	private Map<String, Long> map = new HashMap<String, Long>();
	/**
	 * Message code posted by both worker threads when a scan list is ready.
	 */
	protected static final int SCAN_OK = 1;
	private Handler mHandler;
	private Button bt_album_delete;
	private MyDialog deleteDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		// Created before initData starts any worker, so the workers always have a target; built on
		// the UI thread, it runs handleMessage there.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SCAN_OK:
					// 扫描结束，得到图片信息，将信息list
					ll_status.showData();
					// The workers always post a List<VideoEntity>, possibly empty; the null check
					// below covers a missing list.
					list = (List<VideoEntity>) msg.obj;
					// showingPhotos true means the screenshot album and false means recorded videos. The
					// title, the toggle icon and the empty-state text follow this mode.
					if (showingPhotos) {
						if (list == null || list.size() < 1) {
							tv_title_right.setVisibility(View.INVISIBLE);
							bt_title_right
									.setBackgroundResource(R.drawable.ic_videocam_black56);
							tv_title_name.setText("相册");
							// A fresh adapter is installed even for an empty list, so the edit and
							// delete paths can call updateView on it.
							adapter = new SortAdapter(AlbumActivity.this, list);
							lv.setAdapter(adapter);
							ll_status.setText("暂无任何视频截图");
							ll_status.setImage(R.drawable.jpg_empty_picture_200dp);
							View emptyView = ll_status.showEmpty(R.layout.custom_empty_view2);
							TextView tv_add = (TextView)emptyView.findViewById(R.id.tv_add);
							tv_add.setText("去直播广场看看");
							tv_add.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Before closing, this reports result code 101 to the caller
									// and sends a broadcast with the "CHANGE" action to any
									// receiver registered for it.
									setResult(101);
									Intent intent = new Intent();
									intent.setAction("CHANGE");
									sendBroadcast(intent);
									finish();
								}
								
							});
						} else {
							ll_status.showData();
							tv_title_right.setVisibility(View.VISIBLE);
							bt_title_right
									.setBackgroundResource(R.drawable.ic_videocam_black56);
							tv_title_name.setText("相册");
							adapter = new SortAdapter(AlbumActivity.this, list);
							lv.setAdapter(adapter);
						}
					} else if (!showingPhotos) {
						if (list == null || list.size() < 1) {
							tv_title_right.setVisibility(View.INVISIBLE);
							bt_title_right
									.setBackgroundResource(R.drawable.ic_image_black);
							tv_title_name.setText("视频");
							adapter = new SortAdapter(AlbumActivity.this, list);
							lv.setAdapter(adapter);
							ll_status.setText("暂无任何视频录像");
							ll_status.setImage(R.drawable.jpg_empty_move_200dp);
							View emptyView = ll_status.showEmpty(R.layout.custom_empty_view2);
							TextView tv_add = (TextView)emptyView.findViewById(R.id.tv_add);
							tv_add.setText("去直播广场看看");
							tv_add.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									setResult(101);
									Intent intent = new Intent();
									intent.setAction("CHANGE");
									sendBroadcast(intent);
									finish();
								}
								
							});
						} else {
							ll_status.showData();
							tv_title_right.setVisibility(View.VISIBLE);
							bt_title_right
									.setBackgroundResource(R.drawable.ic_image_black);
							tv_title_name.setText("视频");
							adapter = new SortAdapter(AlbumActivity.this, list);
							lv.setAdapter(adapter);
						}
					}
					break;
				default:
					break;
				}
			}

		};
		// initViews must run first because initData uses ll_status, and listeners are attached
		// only once the views are found.
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {

		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		bt_title_right = (Button) findViewById(R.id.bt_title_right);
		bt_album_delete = (Button) findViewById(R.id.bt_album_delete);
		tv_title_name.setText("相册");
		tv_title_right.setText("编辑");
		// "编辑" here is the non-edit state read by onClick; the button stays hidden until a
		// non-empty list loads.
		tv_title_right.setVisibility(View.INVISIBLE);
		lv = (StickyListHeadersListView) findViewById(R.id.lv);
		ll_status = (MyLinearLayout) findViewById(R.id.ll_status);

	}

	@Override
	public void initData() {
		// The two branches differ only in the loading text and the media type scanned.
		if (showingPhotos) {
			ll_status.setText("加载相册中..");
			ll_status.showLoading(R.layout.custom_loading_view);
			getImageList();
		} else if (!showingPhotos) {
			ll_status.setText("加载视频中..");
			ll_status.showLoading(R.layout.custom_loading_view);
			GetVideoList();
		}
	}

	/** 获取图片列表 */
	private void getImageList() {
		// Asks the media scanner to index the screenshot folder. This broadcast is asynchronous,
		// so the query below may run before new files are indexed.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(Config.SCREENSHOT_FILE_PATH);
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		sendBroadcast(intent);
		// The content query and row loop run off the UI thread, and results return only through
		// mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Cursor mCursor = null;
				try {
					// 得到所有图片信息
					List<VideoEntity> videoList = new ArrayList<VideoEntity>();

					Uri mImageUri = Images.Media.EXTERNAL_CONTENT_URI;
					String[] IMAGE_PROJECTION = {};

					// 通过ContentResolver获取到外部存储的图片信息
					String selection = Images.Media.DATE_ADDED + " DESC ";
					// The last argument is the sort order, so rows arrive newest first by
					// DATE_ADDED.
					mCursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							IMAGE_PROJECTION, null, null, selection);

					// 遍历查询结果，只保留截图目录下的图片
					while (mCursor.moveToNext()) {
						String filePath = mCursor.getString(mCursor
								.getColumnIndex(MediaStore.Images.Media.DATA));

						// Matching is a lowercase substring test on the full path, so any case of
						// the folder name matches and files in other folders are skipped.
						if (filePath.toLowerCase().contains(
								"/cysato/screenshot")) {

							VideoEntity video = new VideoEntity();
							video.setFilePath(filePath);
							video.setVisible(false);
							long longDate = mCursor
									.getLong(mCursor
											.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));

							// This reads the same DATA column as filePath, so the thumbnail path
							// is the image file itself, which getView loads through
							// NativeImageLoader.
							String strPath = mCursor
									.getString(mCursor
											.getColumnIndex(MediaStore.Video.Media.DATA));
							// 将数据封装
							video.setDate(longDate);
							int endIndex = filePath.lastIndexOf("/") + 1;
							String firstName = filePath
									.substring(filePath.lastIndexOf("/") + 1);
							// Takes the text after the last slash; e.g. "/a/b/c.jpg" gives
							// "c.jpg".
							String file_name = filePath.substring(filePath
									.lastIndexOf("/") + 1);
							video.setFileName(file_name);
							video.setThumbnailPath(strPath);

							// The label uses the default time zone, and the same pattern later
							// builds header text and section labels.
							String month = new SimpleDateFormat("yyyy年MM月")
									.format(longDate);

							// Because rows come newest first, the first item of each month sets
							// its date as the header id for the month; e.g. dates 9000, 7000 in
							// one month both get 9000.
							if (!map.containsKey(month)) {
								video.setFirstDay(longDate);
								map.put(month, longDate);
							} else {
								Long newTime = map.get(month);
								video.setFirstDay(newTime);
							}
							videoList.add(video);
						}
					}

					// Message.obtain takes a message from the pool; sending it hands videoList to
					// the UI thread, and this thread does not touch it afterwards.
					Message msg = Message.obtain();
					msg.obj = videoList;
					msg.what = SCAN_OK;
					mHandler.sendMessage(msg);

				} catch (RuntimeException e) {
					// This runs on the worker thread, so the error view is shown on the UI thread.
					runOnUiThread(() -> ll_status.showError(R.layout.custom_error_view));
					e.printStackTrace();
				} catch (Exception e) {
					runOnUiThread(() -> ll_status.showError(R.layout.custom_error_view));
					e.printStackTrace();
				} finally {
					if (mCursor != null) {
						mCursor.close();
					}
				}
			}
		}).start();
	}

	/** 获取视频列表 */
	private void GetVideoList() {
		// Same flow as getImageList, for the record folder.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(Config.RECORD_FILE_PATH);
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		sendBroadcast(intent);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Cursor mCursor = null;
				try {
					// 从视频媒体中获取视频列表
					List<VideoEntity> videoList = new ArrayList<VideoEntity>();
					Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					ContentResolver mContentResolver = getContentResolver();
					String[] mProjection = { VideoColumns.DATA,
							VideoColumns.DATE_TAKEN, VideoColumns.DATA,
							VideoColumns.DURATION, };
					// The null projection returns all columns, and no sort order is given, so rows
					// come in the provider's own order.
					mCursor = mContentResolver.query(mVideoUri, null,
							null, null, null);

					while (mCursor.moveToNext()) {
						String filePath = mCursor.getString(mCursor
								.getColumnIndex(MediaStore.Video.Media.DATA));

						if (filePath.toLowerCase().contains(
								"/cysato/recordvideo")) {

							VideoEntity video = new VideoEntity();
							long longDate = mCursor
									.getLong(mCursor
											.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
							// The duration is stored as the column's string value.
							String duration = mCursor
									.getString(mCursor
											.getColumnIndex(MediaStore.Video.Media.DURATION));

							// 将数据封装
							video.setDate(longDate);
							video.setDuration(duration);
							video.setFilePath(filePath);

							// Thumbnail creation runs on this worker thread, once per video, and MICRO_KIND
							// is passed as the kind. If it fails, the entity simply has no bitmap,
							// and the row's thumbnail is left unset.
							try {
								// Decoding a frame happens here on the worker, so getView only has
								// to show a ready bitmap.
								Bitmap bitmap = ThumbnailUtils
										.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
								video.setBitmap(bitmap);
							} catch (Exception e) {
								e.printStackTrace();
							}

							String month = new SimpleDateFormat("yyyy年MM月")
									.format(longDate);

							if (month != null) {
								// Same month grouping as in the image scan, sharing the same map.
								if (!map.containsKey(month)) {
									video.setFirstDay(longDate);
									map.put(month, longDate);
								} else {
									Long newTime = map.get(month);
									video.setFirstDay(newTime);
								}
								videoList.add(video);
							}
						}
					}

					// Posts the video list to the handler in the same way as the image scan.
					Message msg = Message.obtain();
					msg.obj = videoList;
					msg.what = SCAN_OK;
					mHandler.sendMessage(msg);

				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (mCursor != null) {
						mCursor.close();
					}
				}
			}
		}).start();

	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
		bt_title_right.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		bt_album_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the four listeners set in setListeners reach this method.
		switch (v.getId()) {
		case R.id.bt_album_delete:
			// The dialog calls deleteFile only when the user confirms; the value 3 is passed
			// through to MyDialog.
			deleteDialog = new MyDialog(AlbumActivity.this) {
				@Override
				public void confirm() {
					deleteFile();
				}
			};
			deleteDialog.setDialog("删除相册", "确认删除？且删除无法恢复!",
					3);
			break;
		case R.id.tv_title_right: // 编辑
			// The button's own text decides the direction: "编辑" enters edit mode and "完成" leaves
			// it. Each entry's visible flag shows or hides its checkbox, and updateView redraws
			// the rows.
			if ("编辑".equals(tv_title_right.getText().toString())) {
				bt_album_delete.setVisibility(View.VISIBLE);
				tv_title_right.setText("完成");
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setVisible(true);
				}
				adapter.updateView(list);
			} else if ("完成".equals(tv_title_right.getText().toString())) {
				bt_album_delete.setVisibility(View.GONE);
				tv_title_right.setText("编辑");
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setVisible(false);
				}
				adapter.updateView(list);
			}

			break;
		case R.id.bt_title_left:
			finish();
			break;
		case R.id.bt_title_right: // 切换按钮
			// Leaves edit mode before switching, so the delete button is hidden and the label
			// reset.
			String s = tv_title_right.getText().toString();
			if (s != null) {
				if (!"编辑".equals(s)) {
					tv_title_right.setText("编辑");
					if (bt_album_delete != null) {
						bt_album_delete.setVisibility(View.GONE);
					}
				}
			}
			// Toggling showingPhotos and then calling initData reloads the other media type. Edit mode is
			// reset first, so the new list does not start in selection state.
			if (showingPhotos) {
				ll_status.showLoading(R.layout.custom_loading_view);
				showingPhotos = false;
			} else if (!showingPhotos) {
				ll_status.showLoading(R.layout.custom_loading_view);
				showingPhotos = true;
			}
			// The flag was flipped just above, so this loads the other media type and the handler
			// later replaces the list and adapter.
			initData();
			break;
		default:
			break;
		}
	}

	/**
	 * Deletes the checked files on disk and removes them from list, then leaves edit mode.
	 */
	private void deleteFile() {
		ll_status.showLoading(R.layout.custom_loading_view);
		final int size = list.size();

		if (size < 1) {
			return;
		} else {
			// Walks from the end so list.remove(i) shifts only entries already visited; e.g. with
			// size 3 and items 1 and 2 checked, index 2 is removed, then index 1. Checked entries
			// whose file is not a regular existing file stay in the list.
			for (int i = size - 1; i >= 0; i--) {
				list.get(i).setVisible(false);
				if (list.get(i).isChecked()) {
					File file = new File(list.get(i).getFilePath());
					if (file.isFile() && file.exists()) {
						file.delete();
						// Tells the media scanner about the removed path so the media store can
						// drop its row.
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
										.fromFile(new File(list.get(i)
												.getFilePath()))));
						list.remove(i);
					}
				}
				int currentSize = list.size();
			}
				// The screenshot folder is always rescanned, and MediaScanner is then given the
				// folder and extension for the current mode.
				MediaScannerConnection.scanFile(this, new String[] {
						Config.SCREENSHOT_FILE_PATH, }, null, null);
				MediaScanner mMediaScanner = new MediaScanner(AlbumActivity.this);
				if (showingPhotos) {
					mMediaScanner.scanFile(Config.SCREENSHOT_FILE_PATH, "jpg");
				} else if (!showingPhotos) {
					mMediaScanner.scanFile(Config.RECORD_FILE_PATH, "mp4");
				}
		}
		// Leaves edit mode. updateView shows the empty state if every item was deleted, otherwise
		// it redraws the rows.
		bt_album_delete.setVisibility(View.GONE);
		tv_title_right.setText("编辑");
		adapter.updateView(list);
	}

	/**
	 * Supplies rows, sticky month headers and fast-scroll sections. Header ids come from each
	 * entity's firstDay. The section arrays are built once in the constructor from the list it
	 * receives.
	 */
	class SortAdapter extends BaseAdapter implements StickyListHeadersAdapter,
			SectionIndexer {

		private LayoutInflater inflater;
		private List<VideoEntity> list;

		private Context cxt;
		/**
		 * Start positions of each run of items with the same month label; null when the list is
		 * empty.
		 */
		private int[] mSectionIndices;
		/**
		 * Month label at each section start, parallel to mSectionIndices.
		 */
		private String[] mSectionLetters;
		/**
		 * Size of the constructor's list; it is read only while the section arrays are built.
		 */
		private int size;

		public SortAdapter(Context context, List<VideoEntity> list) {
			this.cxt = context;
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			this.size = list.size();
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
		}

		/**
		 * A new section starts wherever the month label differs from the previous item; e.g.
		 * labels A, A, B, A give indices [0, 2, 3], so a month that comes back after another month
		 * starts a second section.
		 */
		private int[] getSectionIndices() {
			int[] section = null;
			if (size == 0) {
				section = null;
			} else {
				ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
				String lastFirstChar = new SimpleDateFormat("yyyy年MM月")
						.format(list.get(0).getDate());
				sectionIndices.add(0);
				for (int i = 1; i < list.size(); i++) {
					String nextFirstChar = new SimpleDateFormat("yyyy年MM月")
							.format(list.get(i).getDate());
					if (!nextFirstChar.equals(lastFirstChar)) {
						lastFirstChar = new SimpleDateFormat("yyyy年MM月")
								.format(list.get(i).getDate());
						sectionIndices.add(i);
					}
				}
				section = new int[sectionIndices.size()];
				for (int i = 0; i < sectionIndices.size(); i++) {
					section[i] = sectionIndices.get(i);

					// Logs each section start under the tag "text".
					Log.i("text", "" + String.valueOf(sectionIndices.get(i)));
				}
			}
			return section;
		}

		/**
		 * Relies on mSectionIndices already being set, which is why the constructor builds the
		 * indices first; e.g. indices [0, 2, 3] with labels A, A, B, A give ["A", "B", "A"].
		 */
		private String[] getSectionLetters() {
			String[] letters = null;
			if (size == 0) {
				letters = null;
			} else {
				letters = new String[mSectionIndices.length];
				for (int i = 0; i < mSectionIndices.length; i++) {
					letters[i] = new SimpleDateFormat("yyyy年MM月")
							.format(list.get(mSectionIndices[i]).getDate());
				}
			}
			return letters;
				

		}

		/**
		 * Swaps in the given list. When it is empty, the edit button is hidden and the mode's
		 * empty view is shown; otherwise rows are redrawn. The section arrays are not rebuilt.
		 */
		public void updateView(List<VideoEntity> list) {
			this.list = list;
			if (list.size() == 0) {
				tv_title_right.setVisibility(View.INVISIBLE);
				if (showingPhotos) {
					ll_status.setImage(R.drawable.jpg_empty_picture_200dp);
					ll_status.setText("目前沒有相册哦");
				} else if (!showingPhotos) {
					ll_status.setImage(R.drawable.jpg_empty_move_200dp);
					ll_status.setText("目前沒有视频哦");
				}
				ll_status.showEmpty(R.layout.custom_empty_view);
			} else {
				ll_status.showData();
				tv_title_right.setVisibility(View.VISIBLE);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position itself as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Inflates a row once and keeps its child views in the tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_album, parent,
						false);
				holder.re_item = (RelativeLayout) convertView
						.findViewById(R.id.re_item);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_duration = (TextView) convertView
						.findViewById(R.id.tv_duration);
				holder.iv_thumbnail = (ImageView) convertView
						.findViewById(R.id.iv_thumbnail);
				holder.cb_album = (CheckBox) convertView
						.findViewById(R.id.cb_album);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final VideoEntity videoEntity = list.get(position);

			// Checkbox visibility and checked state are reset from the entity on every bind,
			// because a recycled row would otherwise keep the previous item's state.
			if (videoEntity.isVisible()) {
				holder.cb_album.setVisibility(View.VISIBLE);
			} else if (!videoEntity.isVisible()) {
				holder.cb_album.setVisibility(View.GONE);
			}
			holder.cb_album.setChecked(videoEntity.isChecked());
			final long date = videoEntity.getDate();
			final String thumbnailPath = videoEntity.getThumbnailPath();

			// The second label shows the item's time of day in a fixed GMT+08:00 zone, while the
			// date label below uses the default zone.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			String hms = formatter.format(date);
			
			holder.tv_duration.setText(hms);

			holder.tv_date.setText(new SimpleDateFormat("MM月dd日").format(date));

			final ViewHolder itemHolder = holder;
			// Outside edit mode a tap opens the photo viewer (with date and path) or the video
			// player (with path). In edit mode it toggles both the checkbox and the entity's
			// checked flag.
			holder.re_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!videoEntity.isVisible()) {

						String filePath = videoEntity.getFilePath();
						if (showingPhotos) { // 相册跳转
							if (filePath != null) {
								Intent intent = new Intent(AlbumActivity.this,
										LookPhotoActivity.class);
								intent.putExtra("longDate", date);
								intent.putExtra("path", filePath);
								startActivity(intent);
							} else {
								AbToastUtil.showToast(AlbumActivity.this,
										"图片资源无效");
							}
						} else if (!showingPhotos) { // 视频跳转
							Intent intent = new Intent(AlbumActivity.this,
									VideoPlayBackActivity.class);
							if (filePath != null) {
								intent.putExtra("path", filePath);
								startActivity(intent);
							} else {
								AbToastUtil.showToast(AlbumActivity.this,
										"视频资源无效");
							}
						}
					} else if (videoEntity.isVisible()) {
						if (itemHolder.cb_album.isChecked()) {
							itemHolder.cb_album.setChecked(false);
							videoEntity.setChecked(false);
						} else {
							itemHolder.cb_album.setChecked(true);
							videoEntity.setChecked(true);
						}
					}
				}

			});

			// The checkbox has already toggled itself when this runs, so its new state is copied
			// to the entity.
			holder.cb_album.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemHolder.cb_album.isChecked()) {
						videoEntity.setChecked(true);
					} else {
						videoEntity.setChecked(false);
					}

				}
			});

			// The date tag marks which item the ImageView currently shows, so an image that loads
			// late can be dropped once the row has been recycled. Entries with a thumbnail path
			// load through NativeImageLoader; the others show the bitmap made during the video
			// scan.
			if (thumbnailPath != null) {
				holder.iv_thumbnail.setTag(date);
				setNativeImageLoader(holder, thumbnailPath, parent, date);
			} else {
				holder.iv_thumbnail.setTag(date);
				Bitmap bitmap = videoEntity.getBitmap();
				if (bitmap != null && holder.iv_thumbnail.getTag().equals(date)) {
					holder.iv_thumbnail.setImageBitmap(bitmap);
				}
			}

			return convertView;
		}

		/**
		 * 开启异步线程加载图片
		 * 
		 * @param holder
		 * @param ph
		 * @param group
		 * @param date
		 */
		private void setNativeImageLoader(final ViewHolder holder,
				String ph, ViewGroup group, final long date) {

			// 此方法来加载本地图片，这里的ph是图片的本地绝对路径

			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(ph,
					new NativeImageCallBack() {

						// Called when a load finishes later; the row may by then show another
						// item.
						@Override
						public void onImageLoader(final Bitmap bitmap,
								String path) {
							// Sets the image only if the view's tag still equals this item's date.
							if (bitmap != null && holder.iv_thumbnail != null
									&& holder.iv_thumbnail.getTag().equals(date)) {
								holder.iv_thumbnail.setImageBitmap(bitmap);
							}
						}

					});
			// A non-null return is shown at once under the same tag check, and the callback
			// handles loads that finish later.
			if (bitmap != null && holder.iv_thumbnail != null && holder.iv_thumbnail.getTag().equals(date)) {
				holder.iv_thumbnail.setImageBitmap(bitmap);
			}

		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = inflater.inflate(R.layout.group, parent, false);
				holder.tv_group_to = (TextView) convertView
						.findViewById(R.id.tv_group_to);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			// Header text is the month label of the given position; rows that share a header id
			// share this header.
			long date = list.get(position).getDate();
			String month = new SimpleDateFormat("yyyy年MM月").format(date);

			holder.tv_group_to.setText(month);
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// All items in a month share firstDay through the activity map, so they group under
			// one header.
			return list.get(position).getFirstDay();
		}

		@Override
		public int getPositionForSection(int section) {
			// Clamps section to the range 0 to length-1; e.g. with 3 sections, 7 becomes 2 and -1
			// becomes 0.
			if (section >= mSectionIndices.length) {
				section = mSectionIndices.length - 1;
			} else if (section < 0) {
				section = 0;
			}
			return mSectionIndices[section];
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the last section whose start is at or before position; e.g. with indices [0,
			// 2, 3], position 1 stops at i=1 and returns 0, and position 5 falls through to 2.
			for (int i = 0; i < mSectionIndices.length; i++) {
				if (position < mSectionIndices[i]) {
					return i - 1;
				}
			}
			return mSectionIndices.length - 1;
		}

		@Override
		public Object[] getSections() {
			// The month labels used as fast-scroll section names.
			return mSectionLetters;
		}

		/**
		 * Cached in a header view's tag by getHeaderView.
		 */
		class HeaderViewHolder {
			TextView tv_group_to;

		}

		/**
		 * Cached in each row's tag by getView, so recycled rows reuse these views.
		 */
		class ViewHolder {
			RelativeLayout re_item;
			TextView tv_date;
			TextView tv_duration;
			ImageView iv_thumbnail;
			CheckBox cb_album;
		}
	}

}
