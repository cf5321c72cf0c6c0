/*
 * Shows a grid of users flagged as stars, lets the user filter them by a typed term, and opens
 * ModifyActivity for a tapped entry. init first reads the list cached in
 * GlobalVariables.sqlOperate. If the cache is empty, getData(true) runs a visible load with
 * loading and failure views. Otherwise the cached list is shown at once and getData(false)
 * refreshes it silently. The data field is shared state: it is both what the grid shows and what
 * onItemClick indexes, so each path that replaces data also builds a new adapter from it.
 */
package com.nornedex.care.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.adapters.SearchAdapter;
import com.nornedex.care.entity.RelationShip;
import com.nornedex.care.entity.User;
import com.nornedex.care.utils.CcUtils;
import com.nornedex.care.utils.ToastUtils;
import com.nornedex.care.variable.GlobalVariables;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageView iv_left_back;
	private GridView gv_search;
	private EditText ed_search;
	private ImageView iv_search_brn;
	private TextView tv_search_add;
	private ProgressBar pb;
	private View view_failure;

	private SearchAdapter adapter;

	/**
	 * Set in setLayout and never reset in this class, so getInstance returns whichever
	 * SearchActivity ran setLayout last.
	 */
	private static SearchActivity instance;

	public static SearchActivity getInstance() {
		return instance;
	}

	/**
	 * Must stay the list the current adapter was built from, since onItemClick uses the tapped
	 * position as an index into it.
	 */
	private List<User> data;
	/**
	 * Last parsed server reply; MyAsyncTask reads its full star list from here.
	 */
	private RelationShip relationShip;

	@Override
	protected void setLayout() {
		setName("SearchActivity");
		instance = this;
		setContentView(R.layout.activity_search);
	}

	@Override
	protected void findView() {
		iv_left_back = (ImageView) findViewById(R.id.iv_left_back);
		gv_search = (GridView) findViewById(R.id.gv_search);
		ed_search = (EditText) findViewById(R.id.ed_search);
		iv_search_brn = (ImageView) findViewById(R.id.iv_search_brn);
		tv_search_add = (TextView) findViewById(R.id.tv_search_add);
		pb = (ProgressBar) findViewById(R.id.pb);
		view_failure = findViewById(R.id.view_failure);
		gv_search.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void setClick() {
		iv_search_brn.setOnClickListener(this);
		tv_search_add.setOnClickListener(this);
		iv_left_back.setOnClickListener(this);
		view_failure.setOnClickListener(this);
		gv_search.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		CcUtils.setTC(this, ed_search, 10);
		data = GlobalVariables.sqlOperate.findStarList();
		// A null or empty cache means nothing can be shown yet, so the load shows the spinner and,
		// on error, the failure view.
		if (data == null || data.size() == 0) {
			getData(true);
		} else {
			adapter = new SearchAdapter(SearchActivity.this, data);
			gv_search.setAdapter(adapter);
			getData(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_back:
			this.finish();
			break;

		case R.id.view_failure:
			getData(true);
			break;

		case R.id.iv_search_brn:
			// A blank or whitespace-only term gets a toast and no search.
			if (ed_search.getText().toString().trim().length() == 0) {
				ToastUtils.GT.showShort(this, "你还没有输入查询条件");
				break;
			}
			// Filtering is done only against the local store; no request is sent.
			data = GlobalVariables.sqlOperate.findStarList(ed_search.getText()
					.toString().trim());
			if (data != null && data.size() != 0) {
				adapter = new SearchAdapter(SearchActivity.this, data);
				gv_search.setAdapter(adapter);
				ToastUtils.GT.showShort(this, "搜索成功");
			} else {
				// The grid is rebound even when no match is found, so the previous results are
				// removed from view.
				adapter = new SearchAdapter(SearchActivity.this, data);
				gv_search.setAdapter(adapter);
				ToastUtils.GT.showShort(this, "你牵挂的ta还不存在，你可以提交添加申请");
			}
			break;

		case R.id.tv_search_add:
			startActivity(new Intent(this, AddFamousActivity.class));
			break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(SearchActivity.this, ModifyActivity.class);
		intent.putExtra("resource", 101);
		// arg2 is the grid position; it indexes data correctly because the adapter was built from
		// that same list.
		intent.putExtra("userinfo", data.get(arg2));
		startActivity(intent);
	}

	/**
	 * flag true means a visible first load: spinner, failure view, toasts, the add button, and
	 * saving the reply to the local store. flag false is a quiet refresh: on error nothing changes
	 * on screen and only the grid's list is replaced.
	 */
	public void getData(final boolean flag) {
		if (flag) {
			showLoading(gv_search, pb, view_failure);
		}

		Header[] headers = new Header[] { new BasicHeader(
				HTTP.CONTENT_TYPE, "application/json;charset=utf-8") };
		JSONObject param = new JSONObject();
		try {
			// The request body is a JSON object holding only the session id; a JSONException is
			// printed and the request still goes out.
			param.put("sessionid", GlobalVariables.user.getSessionid());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpEntity httpEntity = null;
		try {
			httpEntity = new StringEntity(param.toString(),
					HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GlobalVariables.httpClient.post(this, "http://203.0.113.10:8127/relationship/all", headers,
				httpEntity, null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// An empty response body is handled the same way as a network failure.
						if (null != arg2) {
							String content = new String(arg2);
							try {
								JSONObject jsonObject = new JSONObject(content);
								// error_code is checked before datas; its server message is
								// toasted on both the visible and the quiet path.
								if (jsonObject.has("error_code")) {
									ToastUtils.GT.showShort(SearchActivity.this,
											jsonObject.getString("message"));
									if (flag) {
										showFailure(gv_search, pb, view_failure);
									}
								} else if (jsonObject.has("datas")) {
									Gson gson = new Gson();
									relationShip = gson
											.fromJson(jsonObject.getJSONObject(
													"datas").toString(),
													RelationShip.class);
									// Only users with isstar 1 are kept: a reply with stars
									// flagged 1, 0, 1 leaves two entries in data.
									if (relationShip != null
											&& relationShip.getStars() != null) {
										data = new ArrayList<User>();
										for (User user : relationShip.getStars()) {
											if (user.getIsstar() == 1) {
												data.add(user);
											}
										}
										// Only the first-load path shows the add button and writes
										// the reply to the local store.
										if (flag) {
											tv_search_add
													.setVisibility(View.VISIBLE);
											adapter = new SearchAdapter(
													SearchActivity.this, data);
											gv_search.setAdapter(adapter);
											// The write runs on a background thread, so the UI is
											// not held while the store is filled.
											MyAsyncTask task = new MyAsyncTask();
											task.execute();
											showSuccess(gv_search, pb,
													view_failure);
										} else {
											// the grid shows the list that a tap reads
											adapter = new SearchAdapter(
													SearchActivity.this, data);
											gv_search.setAdapter(adapter);
										}
									} else {
										if (flag) {
											showFailure(gv_search, pb,
													view_failure);
										}
									}
								} else {
									if (flag) {
										ToastUtils.GT.showShort(SearchActivity.this,
												"当前无网络或者网络不给力，请检查网络或稍候再试");
										showFailure(gv_search, pb, view_failure);
									}
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								if (flag) {
									ToastUtils.GT.showShort(SearchActivity.this,
											"当前无网络或者网络不给力，请检查网络或稍候再试");
									showFailure(gv_search, pb, view_failure);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (flag) {
									ToastUtils.GT.showShort(SearchActivity.this,
											"当前无网络或者网络不给力，请检查网络或稍候再试");
									showFailure(gv_search, pb, view_failure);
								}
							}
						} else {
							if (flag) {
								ToastUtils.GT.showShort(SearchActivity.this,
										"当前无网络或者网络不给力，请检查网络或稍候再试");
								showFailure(gv_search, pb, view_failure);
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						if (flag) {
							ToastUtils.GT.showShort(SearchActivity.this,
									"当前无网络或者网络不给力，请检查网络或稍候再试");
							showFailure(gv_search, pb, view_failure);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}
	
	public class MyAsyncTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The check uses the filtered data, but the whole unfiltered star list is saved; if
			// every star has isstar 0, data is empty and nothing is written.
			if(data != null && data.size() != 0 ){
				GlobalVariables.sqlOperate.addRelationShip(relationShip.getStars());
			}
			return null;
		}
		
	}
}
