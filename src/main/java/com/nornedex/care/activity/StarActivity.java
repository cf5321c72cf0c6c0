/*
 * Shows a paged ranking of stars. Each request asks for a page of 10, and the parsed entries are
 * appended to data, the same list the StarAdapter holds. A CustomListView calls onLoadMore to
 * fetch the next page. The shared pagenum field starts at 1 and advances only after a full page
 * arrives; tapping the failure view resets it to 1. getData(true) is the visible first load with
 * loading and failure views. getData(false) is a load-more call that always ends the list's
 * load-more footer.
 */
package com.nornedex.care.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nornedex.care.R;
import com.nornedex.care.adapters.StarAdapter;
import com.nornedex.care.entity.StarEntity;
import com.nornedex.care.entity.StarRanks;
import com.nornedex.care.utils.Logger;
import com.nornedex.care.utils.ToastUtils;
import com.nornedex.care.variable.GlobalVariables;
import com.nornedex.care.widgets.CustomListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarActivity extends BaseActivity implements View.OnClickListener, CustomListView.OnLoadMoreListener{

	private CustomListView lv;
	private ImageView iv_back;
	
	/**
	 * Page number of the next request.
	 */
	private int pagenum = 1;
	
	private StarAdapter adapter;
	
	private List<StarEntity> list;
	
	private View view_failure;
	private ProgressBar loading;
	private String TAG = StarActivity.class.getSimpleName();
	@Override
	protected void setLayout() {
		setContentView(R.layout.actvity_star);
	}

	@Override
	protected void findView() {
		lv = (CustomListView) findViewById(R.id.lv);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		view_failure = findViewById(R.id.view_failure);
		loading = (ProgressBar) findViewById(R.id.loading);
	}

	@Override
	protected void setClick() {
		iv_back.setOnClickListener(this);
		view_failure.setOnClickListener(this);
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv.setOnLoadListener(this);
	}
	
	/**
	 * The adapter keeps this same list, so appending to it and calling notifyDataSetChanged
	 * updates the rows without a new adapter.
	 */
	private List<StarRanks> data = new ArrayList<StarRanks>();

	@Override
	protected void init() {
		// The adapter is bound to the still-empty list before the first request returns.
		adapter  =new StarAdapter(StarActivity.this, data);
		lv.setAdapter(adapter);
		getData(true);
	}
	
	private void getData(final boolean flag) {
		if (flag) {
			showLoading(lv, loading, view_failure);
		}

		Header[] headers = new Header[] { new BasicHeader(
				HTTP.CONTENT_TYPE, "application/json;charset=utf-8") };
		JSONObject param = new JSONObject();
		try {
			param.put("sessionid", GlobalVariables.user.getSessionid());
			// The page size of 10 must match the "fewer than 10" test that decides whether more
			// pages exist.
			param.put("pagesize", 10);
			param.put("pagenum", pagenum);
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
		GlobalVariables.httpClient.post(this, "http://203.0.113.10:8127/star/ranks/info", headers,
				httpEntity, null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (null != arg2) {
							String content = new String(arg2);
							Logger.i(TAG, "content="+content);
							try {
								JSONObject jsonObject = new JSONObject(content);
								if (jsonObject.has("datas")) {
									JSONArray array = jsonObject.getJSONObject("datas").getJSONArray("ranks");
									// A page of 10 keeps load-more on and moves pagenum from 1 to
									// 2; a page of 7 turns it off and leaves pagenum as it is.
									// With exactly 20 ranks, page 3 comes back empty and that
									// empty page turns load-more off.
									if (array != null && array.length() < 10) {
										lv.setCanLoadMore(false);
									} else {
										lv.setCanLoadMore(true);
										pagenum+=1;
									}
									List<StarRanks> dataMore = new ArrayList<StarRanks>();
									// Each rank keeps count, starid and the icon URL of each
									// selfrank entry, in the server's order.
									for(int i=0;i<array.length();i++){
										JSONObject object = array.getJSONObject(i);
										StarRanks rank = new StarRanks();
										rank.setCount(object.getInt("count"));
										rank.setStarid(object.getInt("starid"));
										JSONArray array1 = object.getJSONArray("selfrank");
										List<String> imgs = new ArrayList<String>();
										for(int j=0;j<array1.length();j++){
											String iconUrl = array1.getJSONObject(j).getString("icon");
											imgs.add(iconUrl);
										}
										rank.setSelfrank(imgs);
										
										
										dataMore.add(rank);
									}
									data.addAll(dataMore);
									
									adapter.notifyDataSetChanged();
									
									// The first load swaps the spinner for the list; a load-more
									// only ends the footer.
									if(flag){
										showSuccess(lv, loading, view_failure);
									}else{
										lv.onLoadMoreComplete();
									}
								} else if (jsonObject.has("error_code")) {
									if(flag){
										showFailure(lv, loading, view_failure);
									}
									ToastUtils.GT.showShort(StarActivity.this, jsonObject.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if(flag){
									showFailure(lv, loading, view_failure);
								}
							}
							// The footer is ended after every non-empty response, whether or not
							// parsing succeeded.
							lv.onLoadMoreComplete();
						} else {
							if(flag){
								showFailure(lv, loading, view_failure);
							}
							lv.onLoadMoreComplete();
						}
					}
					
					
					
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// Unlike the other error paths, a failed request is toasted on load-more
						// calls too.
						ToastUtils.GT.showShort(StarActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
						if (flag) {
							showFailure(lv, loading, view_failure);
						}
						
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// For load-more calls this also ends the footer after onFailure, which
						// does not end it itself.
						if(!flag){
							lv.onLoadMoreComplete();
						}
					}
				});

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
			
		case R.id.view_failure:
			// The retry restarts paging from the first page.
			pagenum = 1;
			getData(true);
			break;
			
		}
	}

	@Override
	public void onLoadMore() {
		// A load-more call never shows the spinner or the failure view.
		getData(false);
	}

}
