/*
 * Lets the user pick one of a fixed set of cities, whose names and ids sit in two parallel lists
 * at the same index. Recent picks are read through VisitCitySqliteBiz from vcs.db and kept only if
 * the name is still in the fixed list. Picking a city deletes its stored entries, inserts it again
 * with the current time, and finishes with the result. idOf gives other code the same name-to-id
 * lookup.
 */
package com.cysato.my;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysato.R;
import com.cysato.util.VisitCitySqliteBiz;
import com.cysato.widget.Tag;
import com.ugiant.AbActivity;
import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbSharedUtil;
import com.ugiant.util.AbViewHolder;
import com.ugiant.widget.LinearListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 选择城市: recently chosen cities first, then all cities. Returns RESULT_OK with city, cityId and
 * the position it was given. From the video tab ("broadcast") the choice is also kept in prefs.
 */
public class CityActivity extends AbActivity implements View.OnClickListener {
	/**
	 * Must stay the same length and order as CITY_IDS, because a city's id is read at the index of
	 * its name.
	 */
	private static final List<String> CITY_NAMES = Arrays.asList("北京", "上海", "天津", "重庆", "广州", "韶关", "深圳",
			"珠海", "汕头", "佛山", "江门", "湛江", "茂名", "惠州", "梅州", "汕尾", "河源", "阳江", "清远", "东莞", "中山",
			"潮州", "揭阳", "肇庆", "云浮");
	private static final int[] CITY_IDS = { 10001, 10002, 10003, 10004, 15001, 15002, 15003, 15004, 15005, 15006,
			15007, 15008, 15009, 15010, 15011, 15012, 15013, 15014, 15015, 15016, 15017, 15018, 15019, 15020, 15021 };

	private Button bt_title_left;
	private TextView tv_title_name, tv_title_right, tv_current_city, tv_recent;
	private LinearListView lv_recent, lv_city;
	private VisitCitySqliteBiz sb_vcs;
	private String fromWhere;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_name.setText("选择城市");
		tv_title_right.setVisibility(View.INVISIBLE);
		tv_current_city = (TextView) findViewById(R.id.tv_current_city);
		tv_recent = (TextView) findViewById(R.id.tv_recent);
		lv_recent = (LinearListView) findViewById(R.id.lv_recent);
		lv_city = (LinearListView) findViewById(R.id.lv_city);
	}

	@Override
	public void initData() {
		fromWhere = getIntent().getStringExtra("fromWhere");
		String chooseCity = getIntent().getStringExtra("chooseCity");
		// Shows the caller's "chooseCity" extra, or a fixed text when there is none.
		tv_current_city.setText("当前城市：" + (chooseCity != null ? chooseCity : "未选择"));
		sb_vcs = new VisitCitySqliteBiz(this, "vcs.db");
		List<String> recent = new ArrayList<String>();
		for (Tag tag : sb_vcs.getData()) {
			// Stored names outside the fixed list are dropped, so indexOf in the click handler
			// always finds the name.
			if (CITY_NAMES.contains(tag.getTitle())) {
				recent.add(tag.getTitle());
			}
		}
		// The recent header is hidden when there are no recent cities; the empty list then shows
		// no rows.
		tv_recent.setVisibility(recent.isEmpty() ? View.GONE : View.VISIBLE);
		lv_recent.setAdapter(cityAdapter(recent));
		lv_city.setAdapter(cityAdapter(CITY_NAMES));
	}

	private AbAdapter<String> cityAdapter(List<String> cities) {
		return new AbAdapter<String>(this, cities, R.layout.item_city) {
			@Override
			public void convert(AbViewHolder viewHolder, final String item, int position) {
				TextView tv_name = (TextView) viewHolder.getView(R.id.tv_name);
				tv_name.setText(item);
				tv_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The id is looked up by name, so a city has the same id whether it is
						// tapped in the recent list or in the full list.
						choose(item, CITY_IDS[CITY_NAMES.indexOf(item)]);
					}
				});
			}
		};
	}

	/** The id of one of the cities, 0 for another. */
	public static int idOf(String city) {
		// For example, "上海" is at index 1 and gets 10002; a name outside the list, or null, gets
		// 0.
		return CITY_NAMES.contains(city) ? CITY_IDS[CITY_NAMES.indexOf(city)] : 0;
	}

	/** Keeps the city at the top of the recent ones and hands it back. */
	private void choose(String city, int cityId) {
		// Every stored row with this name is deleted before the insert, so each city has at most
		// one entry.
		for (Tag tag : sb_vcs.getData()) {
			if (city.equals(tag.getTitle())) {
				sb_vcs.delete(tag.getId());
			}
		}
		ContentValues cv = new ContentValues();
		cv.put("name", city);
		// Local time to the second, using the device's default locale.
		cv.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		sb_vcs.insert(cv);
		// The video tab reads the chosen city back from these prefs when it reloads.
		if ("broadcast".equals(fromWhere)) {
			// Only written when the caller passed fromWhere "broadcast"; other callers get the
			// city through the result alone.
			AbSharedUtil.putString(this, "chooseCity", city);
			AbSharedUtil.putInt(this, "chooseCityId", cityId);
		}
		Intent intent = new Intent();
		intent.putExtra("city", city);
		intent.putExtra("cityId", cityId);
		// The caller's "position" extra is echoed back unchanged (0 if it was missing), so the
		// caller knows which of its items asked.
		intent.putExtra("position", getIntent().getIntExtra("position", 0));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void setListeners() {
		bt_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_title_left) {
			finish();
		}
	}
}
