/*
 * Shows, in a fragment, a sticky-header list of camera invite entries that it fetches with one
 * signed POST to a camera invite endpoint and parses into RootGetCameraInviteList. The
 * MyLinearLayout ll_status switches between loading, data, empty and error states as the request
 * moves through its callbacks. SortAdapter02 draws each entry, groups rows under headers by
 * getFirstDay, and builds scroll sections from runs of equal creation minutes. Tapping a row opens
 * ShareDetailActivity, and an EXIT_SHARE_BEEN broadcast carrying a position removes that entry.
 * After a successful load, the fragment's list and the adapter hold the same list object, so a
 * removal through list reaches both.
 */
package com.cysato.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.Root;
import com.cysato.entity.RootGetCameraInviteList;
import com.cysato.util.Config;
import com.cysato.util.LoginUtils;
import com.cysato.util.MD5String;
import com.cysato.util.NativeImageLoader;
import com.cysato.widget.MyLinearLayout;
import com.cysato.widget.stickyList.StickyListHeadersAdapter;
import com.cysato.widget.stickyList.StickyListHeadersListView;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbDateUtil;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbUtilStr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 已分享
 */
public class ShareBeenFragement extends Fragment {

	private View view;
	/**
	 * Starts empty and is handed to the adapter at creation; onSuccess replaces it with the parsed
	 * list and passes that to updateView, so MyReceiver's removals act on the list the adapter
	 * draws.
	 */
	private List<RootGetCameraInviteList.PageEntity.ListEntity> list = new ArrayList<RootGetCameraInviteList.PageEntity.ListEntity>();//设备列表
	private int pageNumber = 1;
	private int totalPage = 5;
	private StickyListHeadersListView lv_share;
	private SortAdapter02 adapter;
	private MyLinearLayout ll_status;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_share,container , false);
		// initView builds the adapter and starts the request before initData registers the
		// receiver, so the adapter already exists when any broadcast arrives.
		initView(view);
		initData();
		initListener();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver registered in initData goes with the view that registered it.
		getActivity().unregisterReceiver(mReceiver);
	}

	private void initListener() {
	}


	private void initData() {
		mReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("EXIT_SHARE_BEEN");
		// The receiver is registered on the host activity, and only for EXIT_SHARE_BEEN, until
		// onDestroyView.
		getActivity().registerReceiver(mReceiver, intentFilter);

	}

	private void initView(View view) {
		lv_share = (StickyListHeadersListView) view.findViewById(R.id.lv_share);
		adapter = new SortAdapter02(getActivity(), list);
		lv_share.setAdapter(adapter);
		ll_status = (MyLinearLayout) view.findViewById(R.id.ll_status);
		getShareList();
	}

	private void getShareList(){
		// The loading layout stays up until one of the callbacks below swaps in data, empty or
		// error content.
		ll_status.showLoading(R.layout.custom_loading_view);
		String url = Config.getApi("/api/logined/camera_invite/getCameraInviteListToMe");
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", AbSharedUtil.getInt(TheApp.instance, "user_id"));
		// The signature is computed from the user id and token stored in shared preferences, and
		// the same stored user id is also sent as a plain parameter.
		String sign = MD5String.SignUser(AbSharedUtil.getInt(TheApp.instance, "user_id"),AbSharedUtil.getString(TheApp.instance, "token"));
		params.put("sign", sign);
		// A single request for page 1 with a page size of 2000 stands in for paging, so at most
		// 2000 entries are fetched.
		params.put("page_number", 1);
		params.put("page_size", 2000);
		TheApp.mAbHttpUtil.post(url,params,new AbStringHttpResponseListener(){

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				RootGetCameraInviteList rootData = gson.fromJson(content, RootGetCameraInviteList.class);
				boolean success = rootData.isSuccess();
				if (success) {
					list = rootData.getPage().getList();
					int size = list.size();
					// A successful reply with zero entries is shown as the empty state, not as an
					// error.
					if (size>0){
						ll_status.showData();
						adapter.notifyDataSetChanged();
						adapter.updateView(list);
					}else{
						ll_status.setText("您还没有被分享任何一个设备噢。");
						ll_status.setImage(R.drawable.jpg_empty_share_others_200dp);
						// The empty layout's tv_add view is hidden, so the empty state here shows
						// only the text and image.
						TextView tv = (TextView) ll_status.showEmpty(R.layout.custom_empty_view2).findViewById(R.id.tv_add);
						tv.setVisibility(View.GONE);
					}
				} else {
					Root rootError = gson.fromJson(content, Root.class);

					// Only this exact server message gets the sign-in-elsewhere text; every other
					// failure gets the generic text, and both cases are then passed to
					// LoginUtils.showUserTip.
					if ("用户签名错误".equals(rootError.msg)){
						ll_status.setText("您的账号在别处登陆，请重新登陆");
						ll_status.showError(R.layout.custom_error_view);
					}else {
						ll_status.setText("请求失败");
						ll_status.showError(R.layout.custom_error_view);
					}

					LoginUtils.showUserTip(getActivity(), rootError);
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(TheApp.instance, error.getMessage());
				ll_status.setText("网络有点问题！");
				ll_status.setImage(R.drawable.jpg_network_error_200dp);
				// On a network failure the error layout offers an underlined retry link.
				TextView tv_updata_again = (TextView) ll_status.showError(R.layout.custom_net_error_view).findViewById(R.id.tv_updata_again);
				tv_updata_again.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				tv_updata_again.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retrying repeats the whole request, which shows the loading layout again
						// first.
						getShareList();
					}
				});

			}

			@Override
			public void onFinish() {
			}


		});

	}

	private View.OnClickListener mEmptyButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	private View.OnClickListener mErrorClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	class SortAdapter02 extends BaseAdapter implements StickyListHeadersAdapter,SectionIndexer {
		/**
		 * Start position of each run of consecutive entries whose creation time formats to the
		 * same minute string.
		 */
		private int[] mSectionIndices;
		/**
		 * Formatted minute string of each section, parallel to mSectionIndices.
		 */
		private String[] mSectionLetters;
		private LayoutInflater inflater;
		private Context context;
		private List<RootGetCameraInviteList.PageEntity.ListEntity> shareList;
		/**
		 * Cached count that getSectionIndices and getSectionLetters test instead of shareList, so
		 * it must be set before either runs, as the constructor and updateView do.
		 */
		private int size;

		public SortAdapter02(Context context, List<RootGetCameraInviteList.PageEntity.ListEntity> shareList) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.shareList = shareList;
			size = shareList.size();
			// Section indices and letters are computed from the list given here, and again by
			// updateView. While the list is empty both are null, and getPositionForSection,
			// getSectionForPosition and getSections depend on them.
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();

		}

		/**
		 * Example: five entries formatting to A, A, B, B, A give indices [0, 2, 4]; the final A
		 * starts a new section because only neighbouring entries are compared.
		 */
		private int[] getSectionIndices() {
			if (size != 0){
				ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
				String lastTime = AbDateUtil.formatDateStr2Desc(shareList.get(0).getCreated(),"MM月dd日  HH:mm");
				sectionIndices.add(0);
				for (int i = 1; i < shareList.size(); i++) {
					if (!AbDateUtil.formatDateStr2Desc(shareList.get(i).getCreated(),"MM月dd日  HH:mm").equals(lastTime)) {
						lastTime = AbDateUtil.formatDateStr2Desc(shareList.get(i).getCreated(),"MM月dd日  HH:mm");
						sectionIndices.add(i);
					}
				}
				int[] sections = new int[sectionIndices.size()];
				for (int i = 0; i < sectionIndices.size(); i++) {
					sections[i] = sectionIndices.get(i);
					Log.i("text",sectionIndices.get(i)+"");
				}
				return sections;
			}else{
				return  null;
			}
		}

		private String[] getSectionLetters() {
			String[] letters;
			if (size==0){
				return  null;
			}else{
				// Reads mSectionIndices, so getSectionIndices must already have run; for the
				// example above the letters are [A, B, A].
				letters= new String[mSectionIndices.length];
				for (int i = 0; i < mSectionIndices.length; i++) {
					letters[i] = AbDateUtil.formatDateStr2Desc(shareList.get(mSectionIndices[i]).getCreated(),"MM月dd日  HH:mm");
				}
			}
			return letters;
		}

		public void updateView(List<RootGetCameraInviteList.PageEntity.ListEntity> shareList) {
			this.shareList = shareList;
			size = shareList.size();
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return shareList.size();
		}

		@Override
		public Object getItem(int position) {
			return shareList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so the findViewById lookups happen
			// once per inflated row.
			if (convertView == null) {
				//加载layout文件
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_been_share, parent,	false);
				holder.rl_share_item = (RelativeLayout) convertView.findViewById(R.id.rl_share_item);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
				holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RootGetCameraInviteList.PageEntity.ListEntity share =  shareList.get(position);

			String thumbnailPath =  share.getPic_url();
			try{
				// Takes characters 8 to 10 of the created string; a shorter string throws, which
				// is caught, and the row then keeps whatever tv_number showed before.
				String time = shareList.get(position).getCreated().substring(8,11);
				holder.tv_number.setText(AbUtilStr.setString(time));
			}catch(Exception e){
				e.printStackTrace();
			}

			// The logo is requested from the shared remote image loader by URL and also, further
			// down, from NativeImageLoader by the same string.
			TheApp.mAbImageLoader.display(holder.iv_logo, shareList.get(position).getPic_url());
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			holder.tv_name.setText(shareList.get(position).getTitle());
			holder.rl_share_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),ShareDetailActivity.class);
					intent.putExtra("type", "beenshare");
					// The row position is sent under the same "position" key that MyReceiver reads
					// from EXIT_SHARE_BEEN.
					intent.putExtra("position",position);
					intent.putExtra("name", shareList.get(position).getTitle());
					intent.putExtra("Device_serial", shareList.get(position).getDevice_serial());
					intent.putExtra("id", shareList.get(position).getId());
					intent.putExtra("Pic_url", shareList.get(position).getPic_url());
					intent.putExtra("Created",shareList.get(position).getCreated());
					startActivity(intent);
				}

			});
			setNativeImageLoader(holder, thumbnailPath);

			return convertView;
		}

		private void setNativeImageLoader(
				final ViewHolder holder, String path) {
			// 载入本地图片
			// The view is tagged with the path it is bound to, so a late bitmap for a row that has
			// been reused for another item is dropped.
			holder.iv_logo.setTag(path);
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path,
					new NativeImageLoader.NativeImageCallBack() {
				@Override
				public void onImageLoader(Bitmap bitmap, String path) {
					if (bitmap != null) {
						if (holder.iv_logo!=null && path.equals(holder.iv_logo.getTag())){
							holder.iv_logo.setImageBitmap(bitmap);
						}
					}
				}
			});

			if (bitmap != null) {
				holder.iv_logo.setImageBitmap(bitmap);
			}
		}

		@Override
		public View getHeaderView(int position, View convertView,
								  ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				// Header rows use their own holder type, recycled the same way as item rows.
				convertView = inflater.inflate(R.layout.group,parent, false);
				holder.tv_group_to = (TextView) convertView.findViewById(R.id.tv_group_to);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			// The header text is the year and month of the created time at the given position,
			// while grouping itself comes from getHeaderId.
			String headerData = AbDateUtil.formatDateStr2Desc(shareList.get(position).getCreated(), "yyyy年MM月");
			holder.tv_group_to.setText(headerData);
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Consecutive rows with equal getFirstDay values share one sticky header.
			return shareList.get(position).getFirstDay();
		}


		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections are clamped: with indices [0, 2, 4], section 7 becomes 2 and
			// returns 4, and section -1 becomes 0 and returns 0.
			if (section >= mSectionIndices.length) {
				section = mSectionIndices.length - 1;
			} else if (section < 0) {
				section = 0;
			}
			return mSectionIndices[section];
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the section before the first start index beyond the position: with [0, 2,
			// 4], position 3 stops at i = 2 and returns 1, and position 4 finds none and returns
			// 2.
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

		class HeaderViewHolder {
			TextView tv_group_to;
		}

		class ViewHolder {
			TextView tv_name;
			ImageView iv_logo;
			TextView tv_number;
			RelativeLayout rl_share_item;
		}
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("EXIT_SHARE_BEEN".equals(action)){
				// A missing extra yields -1, and it and any position outside the list are ignored.
				int position = intent.getIntExtra("position", -1);
				if (position >= 0 && position < list.size()){
					// Removing shifts every later entry down by one, and updateView then
					// recomputes the sections for the new order.
					list.remove(position);
					// updateView swaps the list, recomputes the sections and refreshes rows.
					adapter.updateView(list);
					// Removing the last entry switches to the same empty state that an empty reply
					// shows.
					if (list.size()==0){
						ll_status.setText("您还没有被分享任何一个设备噢。");
						ll_status.setImage(R.drawable.jpg_empty_share_others_200dp);
						TextView tv= (TextView) ll_status.showEmpty(R.layout.custom_empty_view2).findViewById(R.id.tv_add);
						tv.setVisibility(View.GONE);
					}
				}
			}
		}

	}
	/**
	 * Created in initData and unregistered in onDestroyView, so each created view registers
	 * exactly one receiver.
	 */
	private MyReceiver mReceiver;
}
