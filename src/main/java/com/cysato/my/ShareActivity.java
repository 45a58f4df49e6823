/*
 * Hosts two share-feed fragments in a pager and switches between them with two text tabs above it.
 * The order in which the fragments are added fixes the tab mapping: page 0 is ShareMyFragement,
 * selected by tv_share_my, and page 1 is ShareBeenFragement, selected by tv_share_other. Each tab
 * click selects its page, shows its own indicator view and hides the other one. It also colors its
 * own label orange and the other label black.
 */
package com.cysato.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysato.R;
import com.cysato.video.ListFragmentPagerAdapter;
import com.cysato.widget.MyViewPager;
import com.ugiant.AbActivity;
import com.ugiant.util.AbToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends AbActivity implements View.OnClickListener 
{
	private LinearLayout include_title;
	
	private Button bt_title_left;
	private TextView tv_title_right;
	private TextView tv_title_name;
	
	private TextView tv_share_my;
	private TextView tv_share_other;
	
	private View view_1;
	private View view_2;
	
	private MyViewPager mViewPager; 
	private ListFragmentPagerAdapter mPagerAdapter;
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	private ShareBeenFragement shareBeenFragement;
	private ShareMyFragement shareMyFragement;
	
	private ImageView iv_more_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initViews();
		initData();
		setListeners();
	}
	
	@Override
	public void initViews() 
	{
		include_title = (LinearLayout) findViewById(R.id.include_title);
		// The title views are looked up inside the included title layout rather than in the whole
		// window.
		bt_title_left = (Button) include_title.findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) include_title.findViewById(R.id.tv_title_right);
		tv_title_name = (TextView) include_title.findViewById(R.id.tv_title_name);
		tv_title_right.setVisibility(View.INVISIBLE);
		tv_title_name.setText("分享动态");
		
		tv_share_my = (TextView) findViewById(R.id.tv_share_my);
		tv_share_other = (TextView) findViewById(R.id.tv_share_other);
		
		view_1 = findViewById(R.id.view_1);
		view_2 = findViewById(R.id.view_2);

		shareBeenFragement = new ShareBeenFragement();
		shareMyFragement = new ShareMyFragement();
		
		//初始化上面的pager
		mViewPager = (MyViewPager) findViewById(R.id.viewpager);
		// The pager gets setNoScroll(true) and an offscreen limit of one page, which with only two
		// pages keeps both fragments' views alive.
		mViewPager.setNoScroll(true);
		mViewPager.setOffscreenPageLimit(1);
		// The order of these adds defines the page indices used in onClick: index 0 for the first
		// fragment, index 1 for the second.
		mFragments.add(shareMyFragement);
		mFragments.add(shareBeenFragement);
		mPagerAdapter = new ListFragmentPagerAdapter(getSupportFragmentManager(), mFragments, 2);
		mViewPager.setAdapter(mPagerAdapter);
		
		iv_more_share = (ImageView) findViewById(R.id.iv_more_share);
		
	}

	@Override
	public void initData()
	{
		
	}

	@Override
	public void setListeners() 
	{
		bt_title_left.setOnClickListener(this);
		tv_share_my.setOnClickListener(this);
		tv_share_other.setOnClickListener(this);
		iv_more_share.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.tv_share_my:
			// Indicator and label colors are updated together with the page choice; the state
			// before any click comes from the layout, not from this code.
			mViewPager.setCurrentItem(0);
			view_1.setVisibility(View.VISIBLE);
			view_2.setVisibility(View.INVISIBLE);
			tv_share_my.setTextColor(getResources().getColor(R.color.text_color_orange));
			tv_share_other.setTextColor(getResources().getColor(R.color.text_color_black02));
			
			break;
			
		case R.id.tv_share_other :
			mViewPager.setCurrentItem(1);
			view_1.setVisibility(View.INVISIBLE);
			view_2.setVisibility(View.VISIBLE);
			tv_share_my.setTextColor(getResources().getColor(R.color.text_color_black02));
			tv_share_other.setTextColor(getResources().getColor(R.color.text_color_orange));
						
			break;
			
		case  R.id.iv_more_share:
			// The more-share icon only shows a toast.
			AbToastUtil.showToast(this, "分享更多!");
			break;
			
        case R.id.bt_title_left:
			
			this.finish();
			break;

		default:
			break;
		}
		
	}
}
