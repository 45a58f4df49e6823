/*
 * Loads help categories from /common/getHelpCategoryList and lists each as a tappable title in a
 * LinearListView. getData posts the request; on a successful reply the server list replaces
 * showList, setAdapter builds an AbAdapter over it, and only then is the adapter attached to the
 * view. Rows whose status is not 1 are hidden. Tapping a visible title opens
 * QuestionSecondActivity with that category's name and id, and the back button finishes the
 * screen.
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
import com.cysato.entity.HelpCategoryList;
import com.cysato.util.Config;
import com.ugiant.AbActivity;
import com.ugiant.http.AbStringHttpResponseListener;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbToastUtil;
import com.ugiant.util.AbViewHolder;
import com.ugiant.widget.LinearListView;

import java.util.ArrayList;
import java.util.List;

public class QuestionActivity extends AbActivity implements View.OnClickListener {
    private Button bt_title_left;
    private TextView tv_title_name, tv_title_right;
    private LinearListView ll_listView;
    /**
     * Starts as an empty list in initData and is replaced wholesale, not appended to, when the
     * reply arrives.
     */
    private List<HelpCategoryList.ListEntiy> showList;
    /**
     * Null until the first successful reply; rebuilt by setAdapter over the current showList.
     */
    private AbAdapter<HelpCategoryList.ListEntiy> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        initViews();
        initData();
        setListeners();
    }

    @Override
    public void initViews() {
        bt_title_left = (Button) findViewById(R.id.bt_title_left);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText("常见问题");
        tv_title_right.setVisibility(View.INVISIBLE);
        ll_listView = (LinearListView) findViewById(R.id.ll_listView);
    }

    @Override
    public void initData() {
        // Set before getData so showList is never null while the request is in flight.
        showList = new ArrayList<>();
        getData();
    }

    private void getData() {
        String url = Config.getApi("/common/getHelpCategoryList");
        // Posted with no parameters; the reply arrives later through the listener below.
        TheApp.mAbHttpUtil.post(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Failures are only logged, so the list stays empty and the user sees no message.
                Log.e("UpdateMeActivity", "failure is " + content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {

                Log.i("QuestionActivity", "content is " + content);
                Gson gson = new Gson();
                HelpCategoryList entity = gson.fromJson(content, HelpCategoryList.class);
                boolean success = entity.isSuccess();
                if (success) {
                Log.i("QuestionActivity", "success ");
                showList = entity.getList();
                Log.i("QuestionActivity", "the size of loadingList is " + showList.size());
                // setAdapter must run first, since the next line attaches whatever adapter it just
                // built over the new list.
                setAdapter();
                ll_listView.setAdapter(adapter);
                } else {
                    AbToastUtil.showToast(QuestionActivity.this, "获取失败!");
                    Log.i("UpdateMeActivity", "failure");
                }
            }
        });

    }

    private void setAdapter() {
        Log.i("QuestionActivity", "showList size is " + showList.size());
        adapter = new AbAdapter<HelpCategoryList.ListEntiy>(this, showList, R.layout.item_qusestion) {
            @Override
            public void convert(AbViewHolder viewHolder, final HelpCategoryList.ListEntiy item, int position) {
                TextView tv_title = (TextView) viewHolder.getView(R.id.tv_question_title);
                LinearLayout ll_item = (LinearLayout) viewHolder.getView(R.id.ll_item);
                // Status 1 shows the category name; any other value hides the whole row with GONE
                // so it takes no space.
                if (item.getStatus()==1){
                    tv_title.setText(item.getName());
                }else{
                    ll_item.setVisibility(View.GONE);
                }

                // item is final so this listener keeps the category of its own row, passing its
                // name and id as extras.
                tv_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("name", item.getName());
                        intent.putExtra("id", item.getId());
                        intent.setClass(QuestionActivity.this, QuestionSecondActivity.class);
                        startActivity(intent);
                    }
                });

            }
        };

    }

    @Override
    public void setListeners() {
        bt_title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
