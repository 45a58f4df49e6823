/*
 * Supplies one ImageView per ad to a ViewPager and loads its pic_url through the app-wide image
 * loader. change swaps in a new list and tells the pager to refresh.
 */
package com.cysato.video;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysato.TheApp;
import com.cysato.entity.RootAdList;

import java.util.List;

/** Ad banner pages: each ad's picture. */
public class PictureBannerAdapter extends PagerAdapter {
	private final Context context;
	private List<RootAdList.ListEntity> list;

	public PictureBannerAdapter(Context context, List<RootAdList.ListEntity> list) {
		this.context = context;
		this.list = list;
	}

	public void change(List<RootAdList.ListEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows no pages.
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so a page matches only its
		// own view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		TheApp.mAbImageLoader.display(iv, list.get(position).getPic_url());
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Each page's view is created fresh and dropped here, so no views are reused between
		// positions.
		container.removeView((View) object);
	}
}
