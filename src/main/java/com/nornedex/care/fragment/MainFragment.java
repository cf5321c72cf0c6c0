/*
 * Shows a list of User entries, drawn first from the local store and then refreshed from the
 * server. getData posts the global user's sessionid as JSON and, on reply, stores each returned
 * entry, copies the Role values into GlobalVariables.user and rebuilds the adapter. The list,
 * progress bar and failure view are switched so one shows at a time, and tapping the failure view
 * retries.
 */
package com.nornedex.care.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.activity.MainActivity1;
import com.nornedex.care.adapters.MainAdapter;
import com.nornedex.care.entity.User;
import com.nornedex.care.entity.UserEntity;
import com.nornedex.care.utils.Logger;
import com.nornedex.care.utils.ToastUtils;
import com.nornedex.care.variable.GlobalVariables;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener {
	private ListView lv;
	private TextView tv_no_data_info;
	private View view_failure;
	private ProgressBar loading;
	/**
	 * Last list read from the local store. Null means nothing was cached, which chooses the
	 * loading state and whether a network failure shows the failure view.
	 */
	private List<User> data;
	private MainAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findView must run before setListener and init, because both use the view fields it
		// assigns.
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		findView(view);
		setListener();
		init();
		return view;
	}

	private void findView(View view) {
		lv = (ListView) view.findViewById(R.id.lv);
		tv_no_data_info = (TextView) view.findViewById(R.id.tv_no_data_info);
		view_failure = view.findViewById(R.id.view_failure);
		loading = (ProgressBar) view.findViewById(R.id.loading);
	}

	private void setListener() {
		view_failure.setOnClickListener(this);
	}

	private void init() {
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		getData();
	}

	@Override
	public void onStart() {
		// onStart follows onCreateView, so on first display getData runs from both init and here;
		// on later restarts only this call fetches.
		super.onStart();
		getData();
	}

	public void getData() {
		// 获取sqlite中数据
		data = GlobalVariables.sqlOperate.find();
		// A cached list is shown at once while the request below refreshes it; with no cache the
		// progress bar stays until a reply arrives.
		if (data != null) {
			adapter = new MainAdapter(getActivity(), data,
					MainActivity1.instance.rl);
			lv.setAdapter(adapter);
			showSuccess(lv, loading, view_failure);
		} else {
			showLoading(lv, loading, view_failure);
		}
		Header[] headers = { new BasicHeader("Content-Type",
				"application/json;charset=utf-8") };
		JSONObject param = new JSONObject();
		try {
			param.put("sessionid", GlobalVariables.user.getSessionid());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpEntity httpEntity = null;
		try {
			httpEntity = new StringEntity(param.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GlobalVariables.httpClient.post(getActivity(), "http://203.0.113.10:8127/data/get",
				headers, httpEntity, null, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.GT.showShort(
								getActivity(), "当前无网络或者网络不给力，请检查网络或稍候再试");
						// The toast shows on every failure. The failure view replaces the screen
						// only when no cached list is displayed, so stored entries stay visible
						// offline.
						if (data == null) {
							showFailure(lv, loading, view_failure);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// A null body changes nothing, so with no cache the progress bar stays up.
						if (responseBody != null) {
							String string = new String(responseBody);
							Logger.i("LoginActivty", "content=" + string);
							JSONObject jsonObject;
							try {
								// org.json parses the text first so error_code can be checked; its
								// toString is then mapped by Gson onto UserEntity.
								jsonObject = new JSONObject(string);
								UserEntity listData = new Gson().fromJson(
										jsonObject.toString(), UserEntity.class);
								// With no datas the no-data label shows. Only a reply carrying
								// error_code also toasts its message and shows the failure view;
								// otherwise the other views keep their state.
								if (listData.getDatas() == null) {
									tv_no_data_info.setVisibility(View.VISIBLE);
									if (jsonObject.has("error_code")) {
										ToastUtils.GT.showShort(getActivity(),
												jsonObject.getString("message"));
										showFailure(lv, loading, view_failure);
									}
								} else {
									tv_no_data_info.setVisibility(View.GONE);
									if (listData.getDatas() != null)
										if (listData.getDatas().getTouches() != null) {
											// Each returned User is passed to sqlOperate.add in
											// turn. This happens before the Role check, so entries
											// are stored even when the reply has no role.
											for (int i = 0; i < listData
													.getDatas().getTouches()
													.size(); i++) {
												GlobalVariables.sqlOperate
														.add(listData
																.getDatas()
																.getTouches()
																.get(i));
											}
										}
									if (listData.getDatas().getRole() != null) {
										// Role values go onto the shared global user: for example,
										// touchmecount becomes careCount, selfid becomes careId
										// and icon the image.
										GlobalVariables.user
												.setCareCount(listData
														.getDatas().getRole()
														.getTouchmecount());
										GlobalVariables.user.setNotify(listData
												.getDatas().getRole()
												.getIsnotify());
										GlobalVariables.user
												.setBirthday(listData
														.getDatas().getRole()
														.getBirthday());
										GlobalVariables.user.setCareId(listData
												.getDatas().getRole()
												.getSelfid());
										GlobalVariables.user
												.setNickName(listData
														.getDatas().getRole()
														.getName());
										GlobalVariables.user
												.setLastreadtouchmetime(listData
														.getDatas().getRole()
														.getLastreadtouchmetime());
										GlobalVariables.user
												.setLasttouchmetime(listData
														.getDatas().getRole()
														.getLasttouchmetime());
										GlobalVariables.user
												.setCreatetime(listData
														.getDatas().getRole()
														.getCreatetime());
										GlobalVariables.user.setImag(listData
												.getDatas().getRole().getIcon());
										// 设置数据
										if (listData.getDatas().getTouches() != null) {
											// The adapter is built from the server list itself,
											// not re-read from the local store.
											adapter = new MainAdapter(
													getActivity(), listData
															.getDatas()
															.getTouches(), MainActivity1.instance.rl);
											lv.setAdapter(adapter);
											tv_no_data_info
													.setVisibility(View.GONE);
										} else {
											tv_no_data_info
													.setVisibility(View.VISIBLE);
										}
										// Runs even when touches is null, so the list area shows
										// alongside the no-data label.
										showSuccess(lv, loading, view_failure);
									} else {
										// Without a role the list is not rebuilt; only an
										// error_code reply toasts and shows the failure view.
										if (jsonObject.has("error_code")) {
											ToastUtils.GT.showShort(
													getActivity(),
													jsonObject.getString("message"));
											showFailure(lv, loading, view_failure);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A JSONException from parsing the body or reading message shows
								// the failure view, even over a cached list.
								showFailure(lv, loading, view_failure);
							}
						}
					}
				});
	}

	/**
	 * Each show method leaves one of list, progress bar and failure view visible, taking the views
	 * as parameters rather than reading the fields.
	 */
	public void showSuccess(ListView lv, ProgressBar pb, View failure) {
		lv.setVisibility(View.VISIBLE);
		pb.setVisibility(View.GONE);
		failure.setVisibility(View.GONE);
	}

	public void showLoading(ListView lv, ProgressBar pb, View view) {
		lv.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
		view.setVisibility(View.GONE);
	}

	public void showFailure(ListView lv, ProgressBar pb, View view) {
		lv.setVisibility(View.GONE);
		pb.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_failure:
			getData();
			break;

		default:
			break;
		}
	}

	/**
	 * Rebuilds the adapter from the local store without a network call; a null result leaves the
	 * current adapter and visibility unchanged.
	 */
	public void reFresh() {
		data = GlobalVariables.sqlOperate.find();
		if (data != null) {
			adapter = new MainAdapter(getActivity(), data,
					MainActivity1.instance.rl);
			lv.setAdapter(adapter);
		}
	}
}
