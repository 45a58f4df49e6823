/*
 * Lists recorded videos found in the device media store, grouped under month headers, and opens
 * one for playback when it is tapped. onCreate builds a handler, then runs initViews, initData and
 * setListeners in that order. initData shows a loading view and starts a background thread. That
 * thread queries the external video content provider, keeps rows whose path contains the
 * record-video folder, and builds entities with a micro thumbnail and a month group key. It posts
 * the list back as a SCAN_OK message, and the handler then shows either the empty view or a
 * SortAdapter that supplies rows, sticky month headers and section indexing.
 */
package com.cysato.realplay;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import com.cysato.util.Config;
import com.cysato.util.NativeImageLoader;
import com.cysato.util.NativeImageLoader.NativeImageCallBack;
import com.cysato.widget.MyLinearLayout;
import com.cysato.widget.stickyList.StickyListHeadersAdapter;
import com.cysato.widget.stickyList.StickyListHeadersListView;
import com.ugiant.AbActivity;
import com.ugiant.util.AbToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class VideoPlayBackListActivity extends AbActivity implements OnClickListener {

	private Button bt_title_left;
	private TextView tv_title_right;
	private TextView tv_title_name;

	private StickyListHeadersListView lv;
	private SortAdapter adapter;

	private List<VideoEntity> list = new ArrayList<VideoEntity>();
	/**
	 * Maps a year-month label to the DATE_TAKEN of the first scanned video of that month; every
	 * later video of the same month copies that value as its first day, so they all share one
	 * header id.
	 */
	private Map<String, Long> map = new HashMap<String, Long>();

	private MyLinearLayout ll_status;

	/**
	 * The only message code the handler acts on; any other code is ignored.
	 */
	protected static final int SCAN_OK = 1;

	/**
	 * Created in onCreate before initData starts the scan thread, which posts to it; being created
	 * on the main thread, its handleMessage runs there.
	 */
	private Handler mHandler;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play_back);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SCAN_OK:
					// The message carries the list built by the scan thread. A null or empty list
					// selects the empty view with its add link hidden; otherwise the data view is
					// shown with a new adapter over the list.
					list = (List<VideoEntity>) msg.obj;
					if (list == null || list.size() < 1) {
						ll_status.setText("暂无任何视频录像");
						ll_status.setImage(R.drawable.jpg_empty_move_200dp);
						View view = ll_status.showEmpty(R.layout.custom_empty_view2);
						TextView tv_add = (TextView) view.findViewById(R.id.tv_add);
						tv_add.setVisibility(View.GONE);
					}else{
						ll_status.showData();						
						adapter = new SortAdapter(VideoPlayBackListActivity.this, list);
						lv.setAdapter(adapter);
					}

					break;
				default:
					break;
				}
			};
		};
		// initData and setListeners use views looked up in initViews, so that call must run first.
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);

		tv_title_name.setText("录像列表");
		tv_title_right.setVisibility(View.INVISIBLE);
		
		ll_status = (MyLinearLayout) findViewById(R.id.ll_status);
		lv = (StickyListHeadersListView) findViewById(R.id.lv);

	}

	@Override
	public void initData() {
		ll_status.setText("加载视频中..");
		// The loading view stays until the handler or the error runnable replaces it.
		ll_status.showLoading(R.layout.custom_loading_view);

		GetVideoList(Config.SCREENSHOT_FILE_PATH);
	}

	/**
	 * 查询媒体库中录像目录下的视频
	 */

	private void GetVideoList(final String fileAbsolutePath) {

		// The media-store query and the thumbnail decoding run off the UI thread; results reach
		// the views only through mHandler or runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A failed scan shows the error view on the UI thread, the only one that may touch
				// the views.
				Runnable showError = new Runnable() {
					@Override
					public void run() {
						ll_status.setText("加载失败");
						ll_status.showError(R.layout.custom_error_view);
					}
				};
				try {
					List<VideoEntity> videoList = new ArrayList<VideoEntity>();

					Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					ContentResolver mContentResolver = getContentResolver();
					String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
							MediaStore.Images.Media.DATA, MediaStore.Video.Media.DURATION };

					// Fetches every column of every external video; the folder filter is applied
					// row by row below.
					Cursor mCursor = mContentResolver.query(mVideoUri, null, null, null, null);

					while (mCursor.moveToNext()) {
						String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
						// 获取指定文件夹下的文件和时间
						if (path.toLowerCase().contains("/cysato/recordvideo")) {
							VideoEntity videoEntity = new VideoEntity();
							long longDate = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
							String duration = mCursor
									.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION));

							videoEntity.setDate(longDate);
							videoEntity.setDuration(duration);
							videoEntity.setFilePath(path);
							try {
								// If thumbnail creation throws, the bitmap stays unset and the
								// video is still listed; getView then leaves the image view as it
								// is.
								Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
								videoEntity.setBitmap(bitmap);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The group key is the year and month of DATE_TAKEN in the default
							// time zone. Two videos from the same month give the same key, and the
							// first one seen fixes the shared first-day value.
							String groupData = new SimpleDateFormat("yyyy年MM月").format(longDate);
							if (groupData != null) {
								if (!map.containsKey(groupData)) {
									videoEntity.setFirstDay(longDate);
									map.put(groupData, longDate);
								} else {
									videoEntity.setFirstDay(map.get(groupData));
								}
								videoList.add(videoEntity);
							}

						}
					}
					mCursor.close();
					Message message = Message.obtain();
					message.obj = videoList;
					message.what = SCAN_OK;
					// Delivers the finished list to the handler on the main thread.
					mHandler.sendMessage(message);
				} catch (RuntimeException e) {
					// Both catch branches show the same error view before printing the trace.
					runOnUiThread(showError);
					e.printStackTrace();
				} catch (Exception e) {
					runOnUiThread(showError);
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_left:
			VideoPlayBackListActivity.this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds rows from the list, header ids from each entry's first day, and index sections from
	 * month changes between neighbouring entries.
	 */
	class SortAdapter extends BaseAdapter
			implements StickyListHeadersAdapter, SectionIndexer {

		private int[] mSectionIndices;
		private String[] mSectionLetters;
		private LayoutInflater inflater;
		private List<VideoEntity> list;
		private Context context;
		private int size;

		public SortAdapter(Context context, List<VideoEntity> list) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			this.size = list.size();
			// getSectionLetters reads mSectionIndices, so the indices must be computed first.
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
		}

		/**
		 * A section starts wherever an entry's month label differs from the previous entry's. For
		 * months [Mar, Mar, Apr, Apr, May] the result is [0, 2, 4]. A month that comes back after
		 * a different one starts a second section.
		 */
		private int[] getSectionIndices() {
			if (size == 0) {
				return null;
			} else {
				list.toString();
				ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
				String lastMonth = new SimpleDateFormat("yyyy年MM月").format(list.get(0).getDate());
				sectionIndices.add(0);
				for (int i = 1; i < list.size(); i++) {
					String date = new SimpleDateFormat("yyyy年MM月").format(list.get(i).getDate());
					if (!date.equals(lastMonth)) {
						lastMonth = date;
						sectionIndices.add(i);
					}
				}
				int[] sections = new int[sectionIndices.size()];
				for (int i = 0; i < sectionIndices.size(); i++) {
					sections[i] = sectionIndices.get(i);
					Log.i("text", sectionIndices.get(i) + "");
				}
				return sections;
			}
		}

		/**
		 * Gives one label per section, taken from the entry where that section starts; with
		 * indices [0, 2, 4] these are the months of entries 0, 2 and 4.
		 */
		private String[] getSectionLetters() {

			if (size == 0) {
				return null;
			} else {
				mSectionIndices.toString();
				list.size();
				list.get(mSectionIndices[0]).getDate();
				String[] letters = new String[mSectionIndices.length];
				for (int i = 0; i < mSectionIndices.length; i++) {
					letters[i] = new SimpleDateFormat("yyyy年MM月").format(list.get(mSectionIndices[i]).getDate());
				}
				return letters;
			}

		}

		public void updateView(List<VideoEntity> list) {
			this.list = list;
			notifyDataSetChanged();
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled: a new view stores its ViewHolder as its tag, and a reused
			// view gets its holder back from that tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_album, parent, false);
				holder.re_item = (RelativeLayout) convertView.findViewById(R.id.re_item);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
				holder.iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
				holder.cb_album = (CheckBox) convertView.findViewById(R.id.cb_album);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final VideoEntity videoEntity = list.get(position);
			long date = videoEntity.getDate();
			// The time of day is formatted in a fixed GMT+08:00 zone, while the date label below
			// uses the default zone.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			String hms = formatter.format(Long.valueOf(date));
			holder.tv_duration.setText(hms);
			// The checkbox in the shared item layout is always hidden in this list.
			holder.cb_album.setVisibility(View.GONE);
			holder.tv_date.setText(new SimpleDateFormat("MM月dd日").format(date));

			// The listener is set again on every bind, so a recycled row opens the entity it
			// currently shows. An entity with a null path gets a toast instead of the playback
			// screen.
			holder.re_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VideoPlayBackListActivity.this, VideoPlayBackActivity.class);
					String filePath = videoEntity.getFilePath();
					if (filePath != null) {
						intent.putExtra("path", filePath);
						startActivity(intent);
					} else {
						AbToastUtil.showToast(VideoPlayBackListActivity.this, "视频资源无效");
					}

				}
			});
			Bitmap bitmap = videoEntity.getBitmap();
			// The image is set only when a thumbnail was decoded during the scan.
			if (bitmap != null) {
				holder.iv_thumbnail.setImageBitmap(bitmap);
			}
			return convertView;
		}

		/**
		 * Tags the image view with the path, then shows a non-null bitmap returned at once by
		 * NativeImageLoader. It also shows any non-null bitmap that the loader passes to the
		 * callback.
		 */
		private void setNativeImageLoader(final ViewHolder holder, String path) {
			if (path != null) {
				holder.iv_thumbnail.setTag(path);

				Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path,
						new NativeImageCallBack() {

							@Override
							public void onImageLoader(Bitmap bitmap, String path) {
								if (bitmap != null && holder.iv_thumbnail != null) {
									holder.iv_thumbnail.setImageBitmap(bitmap);
								}
							}
						});
				if (bitmap != null) {
					holder.iv_thumbnail.setImageBitmap(bitmap);
				}
			}
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = inflater.inflate(R.layout.group, parent, false);
				holder.tv_group_to = (TextView) convertView.findViewById(R.id.tv_group_to);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			// The header text is the year-month label of the entry at this position.
			Long date = list.get(position).getDate();
			String headerData = new SimpleDateFormat("yyyy年MM月").format(date);
			holder.tv_group_to.setText(headerData);
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			return list.get(position).getFirstDay();
		}

		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections are clamped: with three sections, section 5 becomes 2 and -1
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
			for (int i = 0; i < mSectionIndices.length; i++) {
				if (position < mSectionIndices[i]) {
					return i - 1;
				}
			}
			return mSectionIndices.length - 1;
		}

		@Override
		public Object[] getSections() {
			return mSectionLetters;
		}

		/**
		 * Caches a row's child views so a recycled row skips the findViewById lookups.
		 */
		class ViewHolder {
			RelativeLayout re_item;
			TextView tv_date;
			TextView tv_duration;
			ImageView iv_thumbnail;
			CheckBox cb_album;
		}

		class HeaderViewHolder {
			TextView tv_group_to;
		}

	}

}
