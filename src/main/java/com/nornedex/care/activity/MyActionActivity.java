/*
 * Shows a list of activities fetched as a JSON array from the banner endpoint, and tapping one
 * opens MyImageScaleActivity with that entry's large icon. getData runs on init and again when the
 * failure view is tapped. BaseActivity's showLoading, showSuccess and showFailure switch between
 * the list, the spinner and the failure view.
 */
package com.nornedex.care.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.adapters.MyActionAdapter;
import com.nornedex.care.entity.ActionEntity;
import com.nornedex.care.variable.GlobalVariables;
import com.nornedex.care.widgets.CustomListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyActionActivity类---我的活动的界面
 */
public class MyActionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private ImageView iv_back;
	private CustomListView lv;
	private MyActionAdapter adapter;
	private ProgressBar loading;
	private TextView tv_no_data;
	private View view_failure;//加载页面失败的时候的样式
	/**
	 * Replaced on each fetch that returns a non-empty array. Item clicks index into it.
	 */
	private List<ActionEntity> list;
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_myaction);
	}

	@Override
	protected void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv = (CustomListView) findViewById(R.id.lv);
		loading = (ProgressBar) findViewById(R.id.loading);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		view_failure = findViewById(R.id.view_failure);
	}

	@Override
	protected void setClick() {
		iv_back.setOnClickListener(this);
		view_failure.setOnClickListener(this);
		lv.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		getData();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.view_failure:
			getData();
			break;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked position is one greater than the list index, so position 1 opens
		// list.get(0).
		startActivity(new Intent(this, MyImageScaleActivity.class).putExtra("icon", this.list.get(position - 1).getBigicon()));
	}
	/**
	 * 获取活动列表
	 */
	private void getData() {
		super.showLoading(lv, loading, view_failure);
		GlobalVariables.httpClient.get("http://203.0.113.10:8127/banner/get", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(responseBody != null) {
					try {
						// Each object must carry icon, bigicon, content, maintitle and subtitle as
						// strings. A missing key throws JSONException and shows the failure view.
						JSONArray array = new JSONArray(new String(responseBody));
						if(array != null && array.length() != 0) {
							list = new ArrayList<ActionEntity>();
							JSONObject object;
							ActionEntity entity;
							for(int i = 0;i < array.length();i++) {
								object = array.getJSONObject(i);
								entity = new ActionEntity();
								entity.setIcon(object.getString("icon"));
								entity.setBigicon(object.getString("bigicon"));
								entity.setContent(object.getString("content"));
								entity.setMaintitle(object.getString("maintitle"));
								entity.setSubtitle(object.getString("subtitle"));
								list.add(entity);
							}
							adapter = new MyActionAdapter(MyActionActivity.this, list);
							lv.setAdapter(adapter);
						}else {
							// For an empty array the previous list and adapter stay in place, the
							// no-data text is shown, and the fetch still counts as a success.
							tv_no_data.setVisibility(View.VISIBLE);
						}
						MyActionActivity.this.showSuccess(lv, loading, view_failure);
					} catch (JSONException e) {
						e.printStackTrace();
						MyActionActivity.this.showFailure(lv, loading, view_failure);
					}
				}else {
					MyActionActivity.this.showFailure(lv, loading, view_failure);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				MyActionActivity.this.showFailure(lv, loading, view_failure);
			}
		});
	}

}
