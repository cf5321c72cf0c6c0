/*
 * Signs the user in through QQ or WeChat: the social SDK's OAuth step gives an openid, a second
 * SDK call gets the nickname and avatar, and postLogin sends these with the device token as JSON
 * to the server. On a reply holding "datas", the session and profile are copied into the shared
 * GlobalVariables.user. The activity then opens GuidActivity when the user has no selfid or
 * MainActivity1 otherwise, and finishes. Every failure path only shows a toast and leaves the
 * login screen open.
 */
package com.nornedex.care.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.nornedex.care.R;
import com.nornedex.care.utils.LoadingDialog;
import com.nornedex.care.utils.Logger;
import com.nornedex.care.utils.ToastUtils;
import com.nornedex.care.variable.Constant;
import com.nornedex.care.variable.GlobalVariables;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @ClassName: LoginActivity
 * @Description: 登录页，QQ或微信登录
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_login_QQ, ll_login_weixin;

	@Override
	protected void setLayout() {
		setName("LoginActivity");
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void findView() {
		ll_login_QQ = (LinearLayout) findViewById(R.id.ll_login_QQ);
		ll_login_weixin = (LinearLayout) findViewById(R.id.ll_login_weixin);
	}

	@Override
	protected void setClick() {
		ll_login_QQ.setOnClickListener(this);
		ll_login_weixin.setOnClickListener(this);
	}

	@Override
	protected void init() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_login_QQ:
			login(SHARE_MEDIA.QQ);
			break;
		case R.id.ll_login_weixin:
			login(SHARE_MEDIA.WEIXIN);
			break;
		default:
			break;
		}
	}

	/**
	 * 第三方授权，再取昵称和头像
	 */
	private void login(SHARE_MEDIA platform) {
		// Only onComplete of the auth listener is handled here; a missing or empty openid ends the
		// flow with a toast.
		Constant.mController.doOauthVerify(this, platform, new UMAuthListener() {
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				final String openid = value == null ? null : value.getString("openid");
				if (TextUtils.isEmpty(openid)) {
					ToastUtils.GT.showShort(LoginActivity.this, "授权失败");
					return;
				}
				// openid is final so the nested data listener can still read it once the profile
				// arrives.
				Constant.mController.getPlatformInfo(LoginActivity.this, platform, new UMDataListener() {
					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// String.valueOf turns a missing key into the text "null", which is then
						// sent as the name or icon.
						if (status == 200 && info != null) {
							postLogin(openid, String.valueOf(info.get("screen_name")),
									String.valueOf(info.get("profile_image_url")));
						} else {
							ToastUtils.GT.showShort(LoginActivity.this, "获取用户信息失败");
						}
					}
				});
			}
		});
	}

	/**
	 * 登录
	 */
	private void postLogin(final String openid, String name, String icon) {
		// The dialog shown here is hidden in onFinish, which the handler runs after either
		// onSuccess or onFailure.
		LoadingDialog.wait(this, "正在登录……");
		Header[] headers = { new BasicHeader("Content-Type", "application/json;charset=utf-8") };
		JSONObject param = new JSONObject();
		try {
			param.put("openid", openid);
			param.put("name", name);
			param.put("icon", icon);
			param.put("devicetoken", GlobalVariables.device_token);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// If the entity cannot be built it stays null and the post is sent without a body.
		HttpEntity httpEntity = null;
		try {
			httpEntity = new StringEntity(param.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The content type is carried in headers, so the separate contentType argument is null.
		GlobalVariables.httpClient.post(this, "http://203.0.113.1:8127/role/login", headers, httpEntity, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						ToastUtils.GT.showShort(LoginActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
					}
					@Override
					public void onFinish() {
						super.onFinish();
						LoadingDialog.hidDg();
					}
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (arg2 != null) {
							// new String(bytes) decodes with the platform's default charset.
							String content = new String(arg2);
							Logger.i("LoginActivity", "content=" + content);
							try {
								JSONObject res = new JSONObject(content);
								// Three outcomes: "datas" means success, "error_code" shows the
								// server's message, and anything else shows the generic network
								// toast. A missing key inside datas or Role throws JSONException
								// and also gives that toast, but the user fields set before it
								// stay changed.
								if (res.has("datas")) {
									JSONObject datas = res.getJSONObject("datas");
									JSONObject role = datas.getJSONObject("Role");
									GlobalVariables.user.setOpenId(openid);
									GlobalVariables.user.setSessionid(datas.getString("sessionid"));
									GlobalVariables.user.setId(role.getInt("id"));
									GlobalVariables.user.setCareId(role.getString("selfid"));
									GlobalVariables.user.setNickName(role.getString("name"));
									GlobalVariables.user.setImag(role.getString("icon"));
									GlobalVariables.user.setBirthday(role.getString("birthday"));
									GlobalVariables.user.setNotify(role.getInt("isnotify"));
									GlobalVariables.user.setCareCount(role.getInt("touchmecount"));
									GlobalVariables.user.setLastreadtouchmetime(role.getString("lastreadtouchmetime"));
									GlobalVariables.user.setLasttouchmetime(role.getString("lasttouchmetime"));
									GlobalVariables.user.setCreatetime(role.getString("createtime"));
									// An empty selfid sends the user to the guide screen first.
									if (TextUtils.isEmpty(GlobalVariables.user.getCareId())) {
										startActivity(new Intent(LoginActivity.this, GuidActivity.class));
									} else {
										startActivity(new Intent(LoginActivity.this, MainActivity1.class));
									}
									// Finishing removes login from the back stack, so Back from
									// the next screen does not return here.
									finish();
								} else if (res.has("error_code")) {
									ToastUtils.GT.showShort(LoginActivity.this, res.getString("message"));
								} else {
									ToastUtils.GT.showShort(LoginActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.GT.showShort(LoginActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
							}
						} else {
							ToastUtils.GT.showShort(LoginActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
						}
					}
				});
	}
}
