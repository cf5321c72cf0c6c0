/*
 * Shows a paged list of who-touched-me records fetched from a server and keeps them in one
 * Touchhours container that the adapter reads from. onStart resets the page counter, clears that
 * container and calls getData. getData posts a JSON request and, on each reply, appends the page's
 * records and their users, then switches load-more and the loading, list and failure views. The
 * list's load-more callback and a tap on the failure view call getData again, so pagenum carries
 * state between calls. When a page is short or the server reports a missing session, a synthetic
 * entry with id -1 is added after the real records.
 */
package com.nornedex.care.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.nornedex.care.R;
import com.nornedex.care.adapters.MsgAdapter;
import com.nornedex.care.entity.CareLogEntity;
import com.nornedex.care.entity.Touchhours;
import com.nornedex.care.entity.User;
import com.nornedex.care.entity.WhoTouchMe;
import com.nornedex.care.utils.JsonPara;
import com.nornedex.care.utils.Logger;
import com.nornedex.care.utils.TimeUtils;
import com.nornedex.care.utils.ToastUtils;
import com.nornedex.care.variable.GlobalVariables;
import com.nornedex.care.widgets.CustomListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgFragment extends Fragment implements View.OnClickListener,
		CustomListView.OnLoadMoreListener {
	private String TAG = "MsgFragment";
	private CustomListView lv;
	private ProgressBar loading;
	private View view_failure;
	private MsgAdapter adapter;
	/**
	 * 1-based page index sent to the server; reset to 1 by onStart and by the failure retry, and
	 * advanced only after a page parses without error.
	 */
	private int pagenum = 1;
	/**
	 * Container the adapter renders; after init it is filled and cleared in place rather than
	 * replaced, so notifyDataSetChanged is enough to redraw it.
	 */
	Touchhours touchhours = new Touchhours();
	Touchhours touchhoursMore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_msg, container, false);
		findView(view);
		setListener();
		// init gives touchhours the role map and record list that onStart later clears and getData
		// fills.
		init();
		return view;
	}

	private void findView(View view) {
		lv = (CustomListView) view.findViewById(R.id.lv);
		view_failure = view.findViewById(R.id.view_failure);
		loading = (ProgressBar) view.findViewById(R.id.loading);

	}

	private void setListener() {
		view_failure.setOnClickListener(this);
		lv.setOnLoadListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start reloads from page 1 with an emptied container, so returning to the fragment
		// does not repeat earlier pages.
		pagenum = 1;
		touchhours.getRoles().clear();
		touchhours.getTouchhours().clear();
		adapter = new MsgAdapter(getActivity(), touchhours);
		lv.setAdapter(adapter);
		getData(true);
	}

	private void init() {
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		touchhours = new Touchhours();
		touchhours.setRoles(new HashMap<Integer, User>());
		touchhours.setTouchhours(new ArrayList<WhoTouchMe>());
		adapter = new MsgAdapter(getActivity(), touchhours);
		lv.setAdapter(adapter);
	}

	/**
	 * 初始化Who It Touches me 数据
	 * @param flag
	 */
	private void getData(final boolean flag) {
		// flag is true for a first load or a retry, which hides the list behind the spinner and
		// lets failures show the failure view; load-more passes false so the current list stays
		// visible.
		if (flag)
			showLoading(lv, loading, view_failure);

		Header[] headers = new BasicHeader[] { new BasicHeader(
				"Content-Type", "application/json;charset=utf-8") };

		// Requests pages of 10; the same 10 is the size below which load-more is turned off.
		JSONObject param = new JSONObject();
		try {
			param.put("sessionid", GlobalVariables.user.getSessionid());
			param.put("pagesize", 10);
			param.put("pagenum", pagenum);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpEntity httpEntity = null;
		try {
			httpEntity = new StringEntity(param.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GlobalVariables.httpClient.post(getActivity(), "http://203.0.113.10:8127/self/ranks", headers, httpEntity, null,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						lv.onLoadMoreComplete();
						if (responseBody != null) {
							String content = new String(responseBody);
							Logger.i(TAG, "content=" + content);
							try {
								JSONObject jsonObject = new JSONObject(content);
								// Any reply with error_code ends paging here: a missing-session
								// message still shows a list holding only the synthetic id -1
								// entry, while any other message is toasted and the list hidden.
								if (jsonObject.has("error_code")) {
									if ("redis session 未找到".equals(jsonObject.getString("message"))) {
										WhoTouchMe wo = new WhoTouchMe();
										wo.setCount(1);
										// The creation time goes through timeToTimestamp and is
										// divided by 1000 and then 3600, so a returned value of
										// 7,200,000 gives 2.
										wo.setTimestampinhour(TimeUtils.timeToTimestamp(GlobalVariables.user.getCreatetime()) / 1000 / 3600);
										wo.setTouchid(-1);
										wo.setUserid(-1);
										wo.setTouchuserid(-1);
										User user = new User();
										user.setId(-1);
										user.setCreatetime(GlobalVariables.user.getCreatetime());
										user.setCount(1);
										user.setDaycount(1);
										user.setName("牵挂团队");
										touchhours.getTouchhours().add(wo);
										touchhours.getRoles().put(-1, user);
										adapter.notifyDataSetChanged();
										lv.setVisibility(View.VISIBLE);
									} else {
										ToastUtils.GT.showShort(getActivity(),
												jsonObject.getString("message"));
										lv.setVisibility(View.GONE);
									}
									lv.setCanLoadMore(false);
									showSuccess(lv, loading, view_failure);
									return;
								}
								touchhoursMore = JsonPara
										.getTouchhours(content);
								if (touchhoursMore == null) {
									ToastUtils.GT.showShort(
											getActivity(),
											"当前无网络或者网络不给力，请检查网络或稍候再试");
									if (flag)
										showFailure(lv, loading, view_failure);
								} else {
									if (touchhoursMore.getError_code() == -1) {
										ToastUtils.GT.showShort(
												getActivity(),
												touchhoursMore.getMessage());
										if (flag)
											showFailure(lv, loading, view_failure);
									} else {
										// The page advances only on a successful reply, before the
										// records are merged.
										pagenum++;
										// Example: a page of 7 records turns load-more off and,
										// below, appends the synthetic entry; a page of exactly 10
										// keeps load-more on and adds no entry.
										if (touchhoursMore.getTouchhours().size() < 10) {
											lv.setCanLoadMore(false);
										} else
											lv.setCanLoadMore(true);
										touchhours.getTouchhours().addAll(
												touchhoursMore.getTouchhours());

										if (touchhoursMore.getRoles() != null
												&& touchhoursMore.getRoles()
												.size() > 0) {
											// Copies only the users referenced by this page's
											// records, keyed by userid, so roles in the reply for
											// other ids are not kept.
											for (int i = 0; i < touchhoursMore
													.getTouchhours().size(); i++) {
												int userid = touchhoursMore
														.getTouchhours().get(i)
														.getUserid();
												if (touchhoursMore.getRoles()
														.containsKey(userid))
													touchhours
															.getRoles()
															.put(userid,
																	touchhoursMore
																			.getRoles()
																			.get(userid));
											}
										}
										// A short page marks the end of the data, so the synthetic
										// team entry goes after the last real record; its user is
										// stored under key -1, replacing any earlier one.
										if(touchhoursMore.getTouchhours() != null && touchhoursMore.getTouchhours().size()<10){
											WhoTouchMe wo = new WhoTouchMe();
											wo.setCount(1);
											wo.setTimestampinhour(TimeUtils.timeToTimestamp(GlobalVariables.user.getCreatetime()) / 1000 / 3600);
											wo.setTouchid(-1);
											wo.setTouchuserid(-1);
											wo.setUserid(-1);
											User user = new User();
											user.setId(-1);
											user.setCreatetime(GlobalVariables.user.getCreatetime());
											user.setCount(1);
											user.setIcon("");
											user.setDaycount(1);
											user.setName("牵挂团队");
											touchhours.getTouchhours().add(wo);
											touchhours.getRoles().put(-1, user);
										}
										if (flag)
											showSuccess(lv, loading,
													view_failure);
										adapter.notifyDataSetChanged();
										lv.setVisibility(View.VISIBLE);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (flag)
									showFailure(lv, loading, view_failure);
							}
							lv.onLoadMoreComplete();
						} else {
							if (flag)
								showFailure(lv, loading, view_failure);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						ToastUtils.GT.showShort(
								getActivity(),
								"当前无网络或者网络不给力，请检查网络或稍候再试");
						if (flag)
							showFailure(lv, loading, view_failure);
						lv.onLoadMoreComplete();
					}
				});

	}

	/**
	 * Each of these three helpers leaves exactly one of the list, the spinner and the failure view
	 * visible.
	 */
	public void showSuccess(AbsListView lv, ProgressBar pb, View failure) {
		lv.setVisibility(View.VISIBLE);
		pb.setVisibility(View.GONE);
		failure.setVisibility(View.GONE);
	}

	public void showLoading(AbsListView lv, ProgressBar pb, View failure) {
		lv.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
		failure.setVisibility(View.GONE);
	}

	public void showFailure(AbsListView lv, ProgressBar pb, View failure) {
		lv.setVisibility(View.GONE);
		pb.setVisibility(View.GONE);
		failure.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_failure:
			pagenum = 1;
			getData(true);

			break;
		}

	}
	/**
	 * Replaces the cached user for an id only when that id is already among the loaded roles; it
	 * does not notify the adapter itself.
	 */
	public void reFresh(CareLogEntity entity) {

		if(touchhours.getRoles().containsKey(entity.getId()))
			touchhours.getRoles().put(entity.getId(),entity.getUser());
	}

	@Override
	public void onLoadMore() {
		// Load-more fetches the next page without the spinner, using the pagenum left by the last
		// successful reply.
		getData(false);
		
	}

}
