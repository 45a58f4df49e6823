/*
 * Shows one help category's questions as a pull-to-refresh list, loaded page by page from the
 * getHelpList endpoint using the category id and title passed in the starting Intent. The first
 * load and each header pull call initFreshData, which replaces the list contents with page 1. Each
 * footer pull calls loadMoreTask, which appends the next page while pageNumber stays within the
 * last reported totalPage. Both requests share the params object, the url field, totalPage and
 * newList, and both feed showList, the list the adapter was built on. Tapping a question title
 * opens QuestionContentActivity with that question's title and content.
 */
package com.cysato.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysato.R;
import com.cysato.TheApp;
import com.cysato.entity.HelpList;
import com.cysato.util.Config;
import com.ugiant.AbActivity;
import com.ugiant.http.AbRequestParams;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.task.AbTask;
import com.ugiant.task.AbTaskItem;
import com.ugiant.task.AbTaskListListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbViewHolder;
import com.ugiant.view.pullview.AbPullToRefreshView;
import com.ugiant.widget.LinearListView;

import java.util.ArrayList;
import java.util.List;

public class QuestionSecondActivity extends AbActivity implements View.OnClickListener,AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener 
{
	//标题部分
	private Button bt_title_left;
	private TextView tv_title_right;
	private TextView tv_title_name;
	
	private LinearListView ll_listView;
	private TextView tv_nothingToShow;
	private Intent intent;
	/**
	 * Sent as category_id with every request; read from the "id" extra, falling back to 1 when the
	 * extra is absent.
	 */
	private int categoryId; 
	/**
	 * Backing list handed to the adapter; the load callbacks change it in place and then call
	 * updateView, so it must stay the same instance.
	 */
	private List<HelpList.PageEntiy.ListEntiy> showList;
	/**
	 * Holds the items of the page just received, between parsing and being copied into showList,
	 * after which it is cleared.
	 */
	private List<HelpList.PageEntiy.ListEntiy> newList;
	private AbAdapter<HelpList.PageEntiy.ListEntiy> adapter;
	
	private AbPullToRefreshView mAbPullToRefreshView = null;
	
	/**
	 * Starts at 1, is reset to 1 on each header refresh and is raised by one on each footer pull.
	 */
	private int  pageNumber;    //记录跳到第几页
	private String url;         //请求网络的url
	private AbRequestParams params;  //参数
	/**
	 * Page count from the most recent successful response; it is 0 until one arrives, so a footer
	 * pull before then finds 2 > 0 and turns load-more off.
	 */
	private int totalPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_second);
		initViews();
		initData();
		setListeners();
	}
	
	@Override
	public void initViews() 
	{
		intent = getIntent();
		bt_title_left= (Button) findViewById(R.id.bt_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right.setVisibility(View.INVISIBLE);
		tv_title_name.setText(intent.getStringExtra("name"));
		
		ll_listView= (LinearListView) findViewById(R.id.ll_listView);
		tv_nothingToShow = (TextView) findViewById(R.id.tv_nothing_to_show);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);    
	}
	
	@Override
	public void initData() 
	{
		showList = new ArrayList<HelpList.PageEntiy.ListEntiy>();
		newList = new ArrayList<HelpList.PageEntiy.ListEntiy>();
		// One params object is reused for every request; each call overwrites category_id and
		// page_number before posting.
		params = new AbRequestParams();
		pageNumber = 1;
		categoryId = intent.getIntExtra("id", 1);
		// The first request is started before the adapter is created; the adapter is only used
		// inside the success callback's update step.
		initFreshData(pageNumber);
		setAdapter();
		ll_listView.setAdapter(adapter);
	}
	
	private  void setAdapter()
	{
		// Each row is bound from the item_qusestion layout through its tv_question_title and
		// ll_item views.
		this.adapter = new AbAdapter<HelpList.PageEntiy.ListEntiy>(QuestionSecondActivity.this, showList, R.layout.item_qusestion) 
		{
			@Override
			public void convert(AbViewHolder viewHolder, final HelpList.PageEntiy.ListEntiy item, int position) 
			{
				TextView tv_title = (TextView) viewHolder.getView(R.id.tv_question_title);
				LinearLayout ll_item = (LinearLayout) viewHolder.getView(R.id.ll_item);
				// Only items whose status string equals "正常" show their title; any other status
				// hides the whole row with GONE.
				if(item.getStatus_str().equals("正常"))
				{
					tv_title.setText(item.getTitle());
				}
				else
				{
					ll_item.setVisibility(View.GONE);
				}
				
				// The listener is set on every row, hidden ones included, and captures this row's
				// item so the detail screen receives its own title and content.
				tv_title.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent();
						intent.putExtra("content", item.getContent());
						intent.putExtra("title",item.getTitle());
						intent.setClass(QuestionSecondActivity.this, QuestionContentActivity.class);
						QuestionSecondActivity.this.startActivity(intent);
						
					}
				});
			}
		};
	}

	@Override
	public void setListeners() 
	{
		bt_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.bt_title_left:
			 this.finish();
			break;

		default:
			break;
		}
		
	}
	@Override
	public void onFooterLoad(AbPullToRefreshView view) 
	{
		// The counter advances before the check, so with totalPage 3 and pageNumber 3 the next
		// pull gives 4 > 3, which ends the footer animation and disables load-more instead of
		// sending a request.
		pageNumber += 1;
		if(pageNumber <= totalPage) 
		{
			mAbPullToRefreshView.setLoadMoreEnable(true);
			loadMoreTask(pageNumber);
		}
		else
		{
			mAbPullToRefreshView.onFooterLoadFinish();
			mAbPullToRefreshView.setLoadMoreEnable(false);
		
		}
	}

	/** 内容加载更多 */
	private void loadMoreTask(int pageNumber) 
	{

		// Same endpoint and parameters as a refresh; only the page number differs, and the result
		// is appended rather than replacing the list.
		url = Config.getApi("/common/getHelpList");
		params.put("category_id", categoryId);
		params.put("page_number", pageNumber);
		
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() 
		{
			@Override
			public void onStart() 
			{}

			@Override
			public void onSuccess(int statusCode, String content) 
			{
				// The footer spinner is stopped first, so it ends whether the body reports
				// success, an empty page or a rejection.
				mAbPullToRefreshView.onFooterLoadFinish();
				Gson gson = new Gson();
				HelpList entity = gson.fromJson(content, HelpList.class); //以Gson的形式去解析
				
				if(entity.isSuccess()) 
				{
					newList = entity.getPage().getList();
					totalPage = entity.getPage().getTotalPage();
					
					if(newList.size() == 0) //表示没有数据,显示文本控件
					{
						tv_nothingToShow.setVisibility(View.VISIBLE);
						ll_listView.setVisibility(View.GONE);
					}
					else
					{
						tv_nothingToShow.setVisibility(View.GONE);
						ll_listView.setVisibility(View.VISIBLE);
						
						// The page goes through an AbTask item: getList supplies newList, and
						// update appends it to showList, refreshes the adapter and clears newList
						// for the next response.
						AbTask mAbTask = AbTask.newInstance();
						AbTaskItem item = new AbTaskItem();
						item.setListener(new AbTaskListListener()
						{
							@Override
							public void update(List<?> data) 
							{
								showList.addAll(newList);
								adapter.updateView(showList);
								newList.clear();
							}
							
							@Override
							public List<?> getList() 
							{
								return newList;
							}
						});
						mAbTask.execute(item);	
					}
				} 
				else 
				{
					AbToastUtil.showToast(QuestionSecondActivity.this, "获取失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, String content,Throwable error) 
			{
			    // On failure only the spinner is stopped; no toast is shown and pageNumber keeps
			    // its raised value.
			    mAbPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onFinish() 
			{}
		});
		
	}
    
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) 
	{
		// Goes back to page 1 and re-enables load-more, since an earlier footer pull past the last
		// page may have disabled it.
		pageNumber = 1;
		initFreshData(pageNumber);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		
	}
	
	/** 刷新时重新加载页面内容 */
	private void initFreshData(int pageNumber) 
	{

		url = Config.getApi("/common/getHelpList");
		params.put("category_id", categoryId);
		params.put("page_number", pageNumber);
		TheApp.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() 
		{
		     @Override
		     public void onStart() 
		     {}
			
			@Override
			public void onSuccess(int statusCode, String content) 
			{
				// Logs the raw response body under this activity's name as the tag.
				Log.i("QuestionSecondActivity", "QuestionSecondActivity content is "+content);
				Gson gson = new Gson();
				HelpList entity = gson.fromJson(content, HelpList.class);
				if(entity.isSuccess()) 
				{
					
					newList = entity.getPage().getList();
					totalPage = entity.getPage().getTotalPage();
					// An empty first page swaps the list for the nothing-to-show text and ends the
					// header spinner here, because no task update will run on this path.
					if(newList.size() == 0) 
					{
						tv_nothingToShow.setVisibility(View.VISIBLE);
						ll_listView.setVisibility(View.GONE);
						mAbPullToRefreshView.onHeaderRefreshFinish();
					} 
					else 
					{
						tv_nothingToShow.setVisibility(View.GONE);
						ll_listView.setVisibility(View.VISIBLE);
						
						AbTask mAbTask = AbTask.newInstance();
						AbTaskItem item = new AbTaskItem();
						item.setListener(new AbTaskListListener()
						{  
							@SuppressWarnings("unchecked")
							@Override
							public void update( List<?> data ) 
							{
								// Clearing before adding makes a refresh replace everything
								// gathered by earlier footer loads; for example, three loaded
								// pages collapse to the fresh page 1.
								showList.clear();
								showList.addAll(newList);
								adapter.updateView(showList);
								newList.clear();
								// On this path the header spinner ends only after the adapter has
								// been updated.
								mAbPullToRefreshView.onHeaderRefreshFinish();
							}
	
							@Override
							public List<?> getList() 
							{
								return newList;
							}
						});
						mAbTask.execute(item);	
					}
				}
				else 
				{
					AbToastUtil.showToast(QuestionSecondActivity.this, "获取失败!");
					mAbPullToRefreshView.onHeaderRefreshFinish();
				}
			}
			
			@Override
			public void onFinish() 
			{}
			
			@Override
			public void onFailure(int statusCode, String content,Throwable error) 
			{
				// A network failure shows the same toast as a rejected response and also stops the
				// header spinner.
				AbToastUtil.showToast(QuestionSecondActivity.this, "获取失败!");
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		});
		
	}
}
