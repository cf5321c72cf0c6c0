/*
 * Lets the user add a new care contact in one of two modes picked by the "resource" intent extra:
 * 101 fills the relation and birthday from a passed User, and 103 lets the user type a care
 * number. The confirm button validates the form, checks the stored count, then posts to the add
 * endpoint. A typed number is first verified by a second request and confirmed in a popup. With no
 * number typed, a share popup offers a WeChat or QQ invite, and a share with code 200 or the skip
 * choice leads to the add. On success the returned user is stored through sqlOperate and the
 * screen closes, while resource and careId carry state from the click handlers into the network
 * callbacks.
 */
package com.nornedex.care.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.entity.User;
import com.nornedex.care.utils.CcUtils;
import com.nornedex.care.utils.LoadingDialog;
import com.nornedex.care.utils.Logger;
import com.nornedex.care.utils.MyDialog;
import com.nornedex.care.utils.TimeUtils;
import com.nornedex.care.utils.ToastUtils;
import com.nornedex.care.utils.Tools;
import com.nornedex.care.utils.UmShare;
import com.nornedex.care.variable.Constant;
import com.nornedex.care.variable.GlobalVariables;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ModifyActivity类
 * 添加牵挂的页面
 */
public class ModifyActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_out;
	private ImageView iv_left_back;
	private EditText ed_modify_name;
	private TextView tv_modify_relation, tv_modify_date, tv_modify_certain,
			tv_hint_text;
	private EditText et_careId;
	/**
	 * Mode read from the intent. It is checked again in onClick and after a successful add to
	 * decide whether SearchActivity is closed too.
	 */
	private int resource;
	/**
	 * Set only in mode 101, from the "userinfo" extra. onClick reads its id only when resource is
	 * 101.
	 */
	private User entity;
	private int day, month, year;
	/**
	 * Holds the typed care number from the mode 103 confirm click, so later share and confirm
	 * callbacks and addCare can read it.
	 */
	private String oldname, oldRelationship, careId;

	@Override
	protected void setLayout() {
		setName("ModifyActivity");
		setContentView(R.layout.activity_modify);
	}

	@Override
	protected void findView() {
		iv_left_back = (ImageView) findViewById(R.id.iv_left_back);
		ed_modify_name = (EditText) findViewById(R.id.ed_modify_name);
		tv_modify_relation = (TextView) findViewById(R.id.tv_modify_relation);
		tv_modify_date = (TextView) findViewById(R.id.tv_modify_date);
		tv_modify_certain = (TextView) findViewById(R.id.tv_modify_certain);
		tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
		et_careId = (EditText) findViewById(R.id.et_careId);
		rl_out = (RelativeLayout) findViewById(R.id.rl_out);
	}

	@Override
	protected void setClick() {
		tv_modify_certain.setOnClickListener(this);
		iv_left_back.setOnClickListener(this);
		tv_modify_relation.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// The default of 1 matches neither case, so with no extra no branch runs and the views
		// keep their layout state.
		resource = getIntent().getIntExtra("resource", 1);
		CcUtils.setTC(this, ed_modify_name, 10);
		switch (resource) {
		case 101:// 添加传入的用户
			ed_modify_name.setHint("昵称");
			et_careId.setVisibility(View.GONE);
			tv_modify_date.setVisibility(View.VISIBLE);
			ed_modify_name.setHintTextColor(getResources().getColor(R.color.main_default_tv_color));
			// The extra must hold a User, since a null here makes the getName call below throw
			// NullPointerException.
			entity = (User) getIntent().getSerializableExtra("userinfo");
			// The relation row shows the passed user's name and is disabled, so the relation
			// dialog cannot change it and the confirm check against "关系" passes.
			tv_modify_relation.setText(entity.getName());
			tv_modify_relation.setAlpha(0.5f);
			tv_modify_relation.setEnabled(false);
			tv_modify_date.setEnabled(false);
			tv_modify_date.setAlpha(0.5f);
			tv_hint_text.setVisibility(View.INVISIBLE);
			// The birthday is split by TimeUtils, and its first three elements are joined with
			// dots, so the list must have at least three entries.
			List<String> dayMonthYear = TimeUtils.getYear_Month_Day(entity
					.getBirthday());
			tv_modify_date.setText(dayMonthYear.get(0) + "." + dayMonthYear.get(1) + "." + dayMonthYear.get(2));
			break;
		case 103:// 通过牵挂号添加牵挂
			// In this mode the care number field is shown and the date row is hidden.
			CcUtils.setTC(this, et_careId, 8);
			et_careId.setVisibility(View.VISIBLE);
			tv_modify_date.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_back:
			finish();
			break;
		case R.id.tv_modify_certain:
			Tools.closeSoftKey(this, ed_modify_name);
			// The checks run in order (name, relation, birthday), and only the first one that
			// fails shows its toast. Relation and birthday count as unset while they still show
			// the placeholders "关系" and "生日".
			if ("".equals(ed_modify_name.getText().toString().trim())) {
				ToastUtils.GT.showShort(this, "你尚未填写昵称");
			} else if ("关系".equals(tv_modify_relation.getText().toString()
					.trim())) {
				ToastUtils.GT.showShort(this, "你尚未选择关系");
			} else if ("生日".equals(tv_modify_date.getText().toString().trim())) {
				ToastUtils.GT.showShort(this, "你尚未填写生日");
			} else {
				// 牵挂数量已满时不能再添加
				if (GlobalVariables.sqlOperate.findCount() == -2) {
					ToastUtils.GT.showShort(this, "你已经牵挂10个人啦，需要删除部分牵挂才能再添加");
					return;
				}
				// In mode 101 the passed user's id is sent as the relation id with an empty
				// touchselfid, so addCare leaves that field out.
				if (resource == 101) {
					addCare(ed_modify_name.getText().toString().trim(),
							entity.getId() + "", "");
				} else {
					// The assignment inside the condition stores the trimmed number in careId
					// before the emptiness test, so the callbacks below see the same value.
					if (TextUtils.isEmpty(careId = et_careId.getText()
							.toString().trim())) {
						MyDialog.showAddShare(this, ModifyActivity.this.tv_modify_certain, new View.OnClickListener() {
							
							// The share title and content depend on the relation text. For 爸爸 or
							// 妈妈 the ba_ma strings are used, with the nickname in the title. For
							// 爱人, 男友 or 女友 the love strings are used. Any other relation gets the
							// ta title with the love content, and every content string is
							// formatted with the current user's care number.
							@Override
							public void onClick(View v) {
								// 微信分享
								if("爸爸".equals(tv_modify_relation.getText().toString()) || "妈妈".equals(tv_modify_relation.getText().toString())) {
									UmShare.ShareWeixinUrl(ModifyActivity.this, String.format(getString(R.string.ba_ma_title), ed_modify_name.getText().toString().trim()), String.format(getString(R.string.ba_ma_content), GlobalVariables.user.getCareId()), R.drawable.ic_launcher);
									// The add does not happen here. textAndPicShare calls addCare
									// only when the share reports code 200.
									textAndPicShare(SHARE_MEDIA.WEIXIN);
								}else if("爱人".equals(tv_modify_relation.getText().toString()) || "男友".equals(tv_modify_relation.getText().toString()) || "女友".equals(tv_modify_relation.getText().toString())) {
									UmShare.ShareWeixinUrl(ModifyActivity.this, String.format(getString(R.string.love_title)), String.format(getString(R.string.love_content), GlobalVariables.user.getCareId()), R.drawable.ic_launcher);
									textAndPicShare(SHARE_MEDIA.WEIXIN);
								}else {
									UmShare.ShareWeixinUrl(ModifyActivity.this, String.format(getString(R.string.ta_title)), String.format(getString(R.string.love_content), GlobalVariables.user.getCareId()), R.drawable.ic_launcher);
									textAndPicShare(SHARE_MEDIA.WEIXIN);
								}
								// The popup is dismissed as soon as the share starts, without
								// waiting for its result.
								MyDialog.popuWindow.dismiss();
							}
						} , new View.OnClickListener() {
							
							// Uses the same relation-to-text mapping as the WeChat handler, but
							// posts to QQ.
							@Override
							public void onClick(View v) {
								// QQ分享
								if("爸爸".equals(tv_modify_relation.getText().toString()) || "妈妈".equals(tv_modify_relation.getText().toString())) {
									UmShare.ShareQQFriendUrl(ModifyActivity.this, String.format(getString(R.string.ba_ma_title), ed_modify_name.getText().toString().trim()), String.format(getString(R.string.ba_ma_content), GlobalVariables.user.getCareId()), R.drawable.ic_launcher);
									textAndPicShare(SHARE_MEDIA.QQ);
								}else if("爱人".equals(tv_modify_relation.getText().toString()) || "男友".equals(tv_modify_relation.getText().toString()) || "女友".equals(tv_modify_relation.getText().toString())) {
									UmShare.ShareQQFriendUrl(ModifyActivity.this, String.format(getString(R.string.love_title)), String.format(getString(R.string.love_content), GlobalVariables.user.getCareId()), R.drawable.ic_launcher);
									textAndPicShare(SHARE_MEDIA.QQ);
								}else {
									UmShare.ShareQQFriendUrl(ModifyActivity.this, String.format(getString(R.string.ta_title)), String.format(getString(R.string.love_content), GlobalVariables.user.getCareId()), R.drawable.ic_launcher);
									textAndPicShare(SHARE_MEDIA.QQ);
								}
								MyDialog.popuWindow.dismiss();
							}
						}, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// 不分享，直接添加
								MyDialog.popuWindow.dismiss();
								// This skip path adds directly. careId is empty here, so addCare
								// omits touchselfid.
								addCare(ed_modify_name.getText().toString().trim(),
										Tools.getRelationShipId(tv_modify_relation
												.getText().toString().trim()) + "",
										careId);
							}
						});
					} else {
						// A typed number is verified on the server before any add is offered.
						certainCareId(careId, ModifyActivity.this.tv_modify_certain);
					}
				}
			}
			break;
		case R.id.tv_modify_relation:
			Tools.closeSoftKey(this, ed_modify_name);
			// The chosen row's position indexes Constant.RELATIONSHIPS. The resulting text is
			// later turned into an id by Tools.getRelationShipId.
			MyDialog.showRelationDialog(this, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					tv_modify_relation.setText(Constant.RELATIONSHIPS[position]);
					MyDialog.dialogBuilder.cancel();
				}
			});
			break;
		}
	}

	/**
	 * Posts the prepared share through the shared controller. Only eCode 200 triggers addCare with
	 * the current name, relation id and careId.
	 */
	private void textAndPicShare(SHARE_MEDIA share) {
		Constant.mController.postShare(this, share, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				ToastUtils.GT.showShort(ModifyActivity.this, "开始分享");
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				if (eCode == 200) {
					addCare(ed_modify_name.getText().toString().trim(),
							Tools.getRelationShipId(tv_modify_relation
									.getText().toString().trim()) + "",
							careId);
				}
				// Runs for every completion code, so the share toast closes whether or not the add
				// was started.
				Constant.mController.getConfig().closeToast();
			}
		});
	}

	/**
	 * 添加牵挂
	 * 
	 * @param name
	 * @param relationid
	 * @param touchselfid
	 */
	private void addCare(String name, String relationid, String touchselfid) {
		// The loading dialog opened here is hidden in onFinish, which runs after either onSuccess
		// or onFailure.
		LoadingDialog.wait(this, "正在添加牵挂……");
		Header[] headers = new BasicHeader[] { new BasicHeader("Content-Type",
				"application/json;charset=utf-8") };
		// If a put fails, the exception is only printed and the request is still sent with
		// whatever fields were set.
		JSONObject param = new JSONObject();
		try {
			param.put("sessionid", GlobalVariables.user.getSessionid());
			param.put("name", name);
			// touchselfid is sent only when it is non-empty and careId is set. With "" the test
			// "".endsWith("") is true, so the field is skipped, while with "ab12" it is false and
			// the field is included.
			if (!"".endsWith(touchselfid) && careId != null) {
				param.put("touchselfid", touchselfid);
			}
			param.put("relationid", relationid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpEntity httpEntity = null;
		try {
			// The body is encoded as UTF-8 to match the charset in the Content-Type header.
			httpEntity = new StringEntity(param.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GlobalVariables.httpClient.post(this,
				"http://203.0.113.10:8127/touch/add", headers, httpEntity,
				null, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						ToastUtils.GT.showShort(ModifyActivity.this,
								"当前无网络或者网络不给力，请检查网络或稍候再试");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						LoadingDialog.hidDg();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// A reply with error_code shows the server message. A reply with datas is
						// parsed from datas.touch into a User and saved locally. Any other reply,
						// a parse error or an empty body shows the generic network toast.
						if (null != responseBody) {
							String content = new String(responseBody);
							try {
								JSONObject backObject = new JSONObject(content);
								if (backObject.has("error_code")) {
									ToastUtils.GT.showShort(ModifyActivity.this,
											backObject.getString("message"));
								} else if (backObject.has("datas")) {
									Logger.i("LoginActivty", "content="
											+ content);
									User user = new Gson().fromJson(
											backObject.getJSONObject("datas")
													.getJSONObject("touch").toString(),
											User.class);
									GlobalVariables.sqlOperate.add(user);
									ToastUtils.GT.showShort(ModifyActivity.this, "牵挂成功");
									// In mode 101 the SearchActivity instance is finished too, so
									// both screens close together.
									if (resource == 101) {
										SearchActivity.getInstance().finish();
									}
									ModifyActivity.this.finish();
								} else {
									ToastUtils.GT.showShort(ModifyActivity.this,
											"当前无网络或者网络不给力，请检查网络或稍候再试");
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								ToastUtils.GT.showShort(ModifyActivity.this,
										"当前无网络或者网络不给力，请检查网络或稍候再试");
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.GT.showShort(ModifyActivity.this,
										"当前无网络或者网络不给力，请检查网络或稍候再试");
							}
						} else {
							ToastUtils.GT.showShort(ModifyActivity.this,
									"当前无网络或者网络不给力，请检查网络或稍候再试");
						}
					}
				});

	}

	/**
	 * Rejects the current user's own care number, compared case-insensitively, so "AB12" and
	 * "ab12" both stop here before any request. The check reads et_careId, which holds the same
	 * trimmed value that onClick passes in.
	 */
	private void certainCareId(String touchselfid, View v) {
		if (GlobalVariables.user.getCareId().toLowerCase()
				.equals(et_careId.getText().toString().trim().toLowerCase())) {
			ToastUtils.GT.showShort(ModifyActivity.this, "你不能牵挂你自己，请重新输入牵挂号");
			return;
		}
		LoadingDialog.wait(this, "正在查找牵挂号……");
		Header[] headers = new BasicHeader[] { new BasicHeader("Content-Type",
				"application/json;charset=utf-8") };
		JSONObject param = new JSONObject();
		try {
			param.put("sessionid", GlobalVariables.user.getSessionid());
			// The number is sent under the key "id" together with the session id.
			param.put("id", touchselfid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpEntity httpEntity = null;
		try {
			httpEntity = new StringEntity(param.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GlobalVariables.httpClient.post(ModifyActivity.this,
				"http://203.0.113.10:8127/verify/role", headers, httpEntity,
				null, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						ToastUtils.GT.showShort(ModifyActivity.this,
								"当前无网络或者网络不给力，请检查网络或稍候再试");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						LoadingDialog.hidDg();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (null != responseBody) {
							String content = new String(responseBody);
							// An empty body or the literal text "null" means no account has this
							// number.
							if(content == null || content.length() == 0 || "null".equals(content)) {
								ToastUtils.GT.showShort(ModifyActivity.this, "该牵挂号不存在，请确认你输入的牵挂号是否正确");
								return;
							}
							try {
								JSONObject backObject = new JSONObject(content);
								if (backObject.has("error_code")) {
									ToastUtils.GT.showShort(ModifyActivity.this,
											backObject.getString("message"));
								} else {
									// The reply must contain icon and name. A missing key throws
									// JSONException and shows the generic network toast.
									String icon = backObject.getString("icon");
									String userName = backObject.getString("name");
									// Shows the found user's name and icon. Confirming adds with
									// the typed number and the chosen relation id, while
									// cancelling only dismisses the popup.
									MyDialog.showCertainCareId(ModifyActivity.this,
											false, userName, icon, careId, v,
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													MyDialog.popuWindow.dismiss();
													addCare(ed_modify_name.getText()
															.toString().trim(),
															Tools.getRelationShipId(tv_modify_relation
																	.getText()
																	.toString()
																	.trim())
																	+ "",
															et_careId.getText()
																	.toString().trim());
												}
											}, new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													MyDialog.popuWindow.dismiss();
												}
											});
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.GT.showShort(ModifyActivity.this,
										"当前无网络或者网络不给力，请检查网络或稍候再试");
							}
						} else {
							ToastUtils.GT.showShort(ModifyActivity.this,
									"当前无网络或者网络不给力，请检查网络或稍候再试");
						}
					}
				});
	}

}
