/*
 * Shows one star's ranking list of users, fetched from a JSON POST endpoint ten entries per page.
 * The star's id, icon and name come in as intent extras read by receMsg. init shows the header and
 * issues the first request, and the list widget's onLoadMore issues each later one. getData's flag
 * separates a first load, which switches between the loading, failure and list views, from a
 * load-more, which only ends the list's loading state. Each parsed page is appended to the shared
 * list the adapter renders, and pagenum advances only after a full page.
 */
package com.nornedex.care.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.adapters.StarDetailAdapter;
import com.nornedex.care.entity.User;
import com.nornedex.care.utils.ImageLoaderUtil;
import com.nornedex.care.utils.JsonPara;
import com.nornedex.care.utils.Logger;
import com.nornedex.care.utils.ToastUtils;
import com.nornedex.care.utils.Tools;
import com.nornedex.care.variable.GlobalVariables;
import com.nornedex.care.widgets.CircularImage;
import com.nornedex.care.widgets.CustomListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class StarDetailActivity extends BaseActivity implements View.OnClickListener,
		CustomListView.OnLoadMoreListener {
	private CustomListView lv;
	private ProgressBar loading;
	private View view_failure;
	private ImageView iv_back;
	private CircularImage iv_star;
	private TextView tv_star_name;
	private List<User> list = new ArrayList<User>();
	private StarDetailAdapter adapter;
	/**
	 * Star id from the intent, or 0 when the extra is absent; it is sent as starid in every
	 * request.
	 */
	private int id;
	private String icon;
	private String name;
	/**
	 * Next page to request, starting at 1; it is advanced only after a full page of 10, and
	 * load-more is switched off after a short page.
	 */
	private int pagenum = 1;
	private String TAG = "StarDetailActivity";

	@Override
	protected void setLayout() {
		setContentView(R.layout.actvity_star_detail);
	}

	@Override
	protected void findView() {
		lv = (CustomListView) findViewById(R.id.lv);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_star = (CircularImage) findViewById(R.id.iv_star);
		tv_star_name = (TextView) findViewById(R.id.tv_star_name);
		view_failure = findViewById(R.id.view_failure);
		loading = (ProgressBar) findViewById(R.id.loading);
	}

	@Override
	protected void setClick() {
		view_failure.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv.setOnLoadListener(this);
	}

	private void receMsg() {
		id = getIntent().getIntExtra("id", 0);
		icon = getIntent().getStringExtra("icon");
		name = getIntent().getStringExtra("name");
	}

	@Override
	protected void init() {
		receMsg();
		ImageLoader.getInstance().displayImage(icon, iv_star, ImageLoaderUtil.getOptions());
		// The response handler runs later, after init returns, so the adapter set up below is in
		// place when the handler calls notifyDataSetChanged.
		getData(true);
		// When Tools.isNull reports the name as missing, an anonymous label is shown instead.
		if (Tools.isNull(name)) {
			tv_star_name.setText("匿名");
		} else {
			tv_star_name.setText(name);
		}
		adapter = new StarDetailAdapter(this, list);
		lv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.view_failure:
			// Retries as a first load with the loading view shown; pagenum is unchanged, so the
			// same page is requested again.
			getData(true);
			break;
		}
	}

	@Override
	public void onLoadMore() {
		getData(false);
	}

	/**
	 * flag true means a first load or retry that swaps the loading, failure and list views; false
	 * means a load-more from the list, which only needs the list's loading state ended.
	 */
	private void getData(final boolean flag) {
		if (flag)
			showLoading(lv, loading, view_failure);
		Header[] headers = new BasicHeader[] { new BasicHeader("Content-Type",
				"application/json;charset=utf-8") };

		JSONObject param = new JSONObject();
		try {
			// Request body, e.g. starid 7, pagesize 10, pagenum 2 for the second page; pagesize 10
			// must match the size checks in onSuccess.
			param.put("starid", id);
			param.put("pagesize", 10);
			param.put("pagenum", pagenum);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpEntity httpEntity = null;
		try {
			httpEntity = new StringEntity(param.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GlobalVariables.httpClient.post(StarDetailActivity.this, "http://203.0.113.10:8127/star/self/ranks", headers, httpEntity,
				null, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtils.GT.showShort(StarDetailActivity.this,
								"当前无网络或者网络不给力，请检查网络或稍候再试");
						if (flag)
							showFailure(lv, loading, view_failure);
					};

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after success and after failure, so a load-more ends the
						// list's loading state here even when the request failed.
						if (!flag)
							lv.onLoadMoreComplete();
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (responseBody != null) {
							String content = new String(responseBody);
							Logger.i(TAG, "content=" + content);
							List<User> dataMore = JsonPara.getStarRank(content);
							// A null parse result is handled like a network failure; the list and
							// pagenum stay as they were.
							if (dataMore == null) {
								ToastUtils.GT.showShort(StarDetailActivity.this,
										"当前无网络或者网络不给力，请检查网络或稍候再试");
								if (flag)
									showFailure(lv, loading, view_failure);
							} else if (dataMore.size() == 0) {
								// An empty page means nothing more to load, and the toast says no
								// user cares about this star.
								ToastUtils.GT.showShort(StarDetailActivity.this, "没有用户牵挂该明星");
								lv.setCanLoadMore(false);
								list.addAll(dataMore);
							} else if (dataMore.size() < 10) {
								lv.setCanLoadMore(false);
								list.addAll(dataMore);
							} else {
								lv.setCanLoadMore(true);
								pagenum++;
								list.addAll(dataMore);
							}
							adapter.notifyDataSetChanged();
							// The success view is shown only on a first load whose page parsed;
							// otherwise the list's load-more state is ended.
							if (flag && dataMore != null)
								showSuccess(lv, loading, view_failure);
							else
								lv.onLoadMoreComplete();
							lv.onLoadMoreComplete();
						} else {
							if (flag)
								showFailure(lv, loading, view_failure);
							lv.onLoadMoreComplete();
						}
					}
				});
	}
}
