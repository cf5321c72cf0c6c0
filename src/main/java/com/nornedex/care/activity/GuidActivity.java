/*
 * Walks the user through choosing a personal ID. The first tap on submit only reveals the input
 * field. Later taps check the input and post it to a create endpoint. On success, the returned
 * role fields are copied into the shared GlobalVariables.user, and a second post sends the user's
 * name and icon. Only when that second post succeeds does the screen open MainActivity1 and close
 * itself. The loading dialog opened before the first request stays up across the chained call and
 * is closed on each error path or when the second request finishes.
 */
package com.nornedex.care.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.utils.AnimUtils;
import com.nornedex.care.utils.CcUtils;
import com.nornedex.care.utils.ImageLoaderUtil;
import com.nornedex.care.utils.LoadingDialog;
import com.nornedex.care.utils.Logger;
import com.nornedex.care.utils.ToastUtils;
import com.nornedex.care.variable.GlobalVariables;
import com.nornedex.care.widgets.CircularImage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @ClassName: GuidActivity
 * @Description: 引导页
 *
 */
public class GuidActivity extends BaseActivity implements View.OnClickListener{
	private CircularImage iv_me_avatar;
	private TextView tv_info,tv_info_warning,tv_submit;
	private EditText et_care_id;
	TextView tv;
	/**
	 * Two-step screen state: nothing ever sets it back to STATE_ONE, so after the first tap every
	 * later tap runs validation.
	 */
	private final int STATE_ONE = 1;
	private final int STATE_TWO = 2;
	private int state = STATE_ONE;
	private Pattern pattern;
	@Override
	protected void setLayout() {
		setName("GuidActivity");
		setContentView(R.layout.activity_guid_one);
	}

	@Override
	protected void findView() {
		iv_me_avatar = (CircularImage) findViewById(R.id.iv_me_avatar);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_info_warning = (TextView) findViewById(R.id.tv_info_warning);
		et_care_id = (EditText) findViewById(R.id.et_care_id);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
	}

	@Override
	protected void setClick() {
		tv_submit.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// Accepts 6 to 8 ASCII letters or digits and nothing else, e.g. "abc12" (5 chars) fails
		// and "abc123" passes.
		pattern = Pattern.compile("^[a-zA-Z0-9]{6,8}+$");
		CcUtils.setTC(this, et_care_id, 8);
		// Shows the avatar from the shared user, the same icon value later sent by updateInfo.
		ImageLoader.getInstance().displayImage(GlobalVariables.user.getImag(), iv_me_avatar, ImageLoaderUtil.getOptions());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			switch (state) {
			// The first tap swaps the intro text for the warning text and the input field without
			// sending anything.
			case STATE_ONE:
				state=STATE_TWO;
				tv_info_warning.setVisibility(View.VISIBLE);
				tv_info.setVisibility(View.GONE);
				et_care_id.setVisibility(View.VISIBLE);
				break;
			case STATE_TWO:
				// The matcher is built before the emptiness test, but the empty case is checked
				// first so it gets its own message instead of the format message.
				Matcher match = pattern.matcher(et_care_id.getText().toString().trim());
				if(TextUtils.isEmpty(et_care_id.getText().toString().trim())){
					AnimUtils.shakeAnim(getApplicationContext(), et_care_id);
					ToastUtils.GT.showShort(this, "您的专属牵挂号不能为空");
					return;
				}
				if(!match.matches()){
					AnimUtils.shakeAnim(getApplicationContext(), et_care_id);
					ToastUtils.GT.showShort(this, "您的专属牵挂号由6~8位字符组成(字母或数字)");
					return;
				}
				// The trimmed text is passed on, so leading or trailing spaces never reach the
				// server.
				createCareId(et_care_id.getText().toString().trim());
				break;
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 设置牵挂号
	 */
	private void createCareId(final String selfid){
		// The dialog is not closed in this method's success path; updateInfo closes it in its
		// onFinish.
		LoadingDialog.wait(this, "正在设置牵挂号……");
		// The body is sent as JSON, so the server is told so in the Content-Type header.
		Header[] headers = { new BasicHeader("Content-Type", "application/json;charset=utf-8") };
		JSONObject param = new JSONObject();
		try {
			param.put("sessionid", GlobalVariables.user.getSessionid());
			param.put("selfid", selfid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Stays null only if the UTF-8 encoding is unsupported, which Java platforms always
		// support.
		HttpEntity httpEntity = null;
		try {
			httpEntity = new StringEntity(param.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GlobalVariables.httpClient.post(this, "http://203.0.113.1:8127/role/create", headers, httpEntity, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						LoadingDialog.hidDg();
						ToastUtils.GT.showShort(GuidActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");	
					}
					@Override
					public void onFinish() {
						super.onFinish();
					}
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (arg2 != null) {
							String content = new String(arg2);
							try {
								JSONObject res = new JSONObject(content);
								// A "datas" key means success. An "error_code" key means the
								// server's own message is shown. Anything else gets the generic
								// network message.
								if(res.has("datas")){
									JSONObject datas = res.getJSONObject("datas");
									// The ID is read again from the field at response time, not
									// taken from the selfid argument.
									GlobalVariables.user.setCareId(et_care_id.getText().toString().trim());
									// If "Role" or one of its keys is missing, the JSONException
									// goes to the catch below, and values already assigned above
									// stay on the shared user.
									GlobalVariables.user.setNotify(datas.getJSONObject("Role").getInt("isnotify"));
									GlobalVariables.user.setLastreadtouchmetime(datas.getJSONObject("Role").getString("lastreadtouchmetime"));
									GlobalVariables.user.setLasttouchmetime(datas.getJSONObject("Role").getString("lasttouchmetime"));
									GlobalVariables.user.setCreatetime(datas.getJSONObject("Role").getString("createtime"));
									GlobalVariables.user.setCareCount(datas.getJSONObject("Role").getInt("touchmecount"));
									// Chains the profile update, and the dialog stays open until
									// that request finishes.
									updateInfo();//设置用户名及头像
								}else if(res.has("error_code")){
									LoadingDialog.hidDg();
									ToastUtils.GT.showShort(GuidActivity.this, res.getString("message"));
								}else{
									LoadingDialog.hidDg();
									ToastUtils.GT.showShort(GuidActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								LoadingDialog.hidDg();
								ToastUtils.GT.showShort(GuidActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
							}
						}else{
							LoadingDialog.hidDg();
							ToastUtils.GT.showShort(GuidActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
						}
					}
				});
		
	}
	/**
	 * Posts the session, nickname and icon from the shared user, and only moves on to the main
	 * screen if the response carries "datas".
	 */
	private void updateInfo(){
		Header[] headers = { new BasicHeader("Content-Type", "application/json;charset=utf-8") };
		JSONObject param = new JSONObject();
		try {
			param.put("sessionid", GlobalVariables.user.getSessionid());
			param.put("name", GlobalVariables.user.getNickName());
			param.put("icon", GlobalVariables.user.getImag());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpEntity httpEntity = null;
		try {
			httpEntity = new StringEntity(param.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GlobalVariables.httpClient.post(this, "http://203.0.113.1:8127/role/update", headers, httpEntity, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						ToastUtils.GT.showShort(GuidActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");	
					}
					@Override
					public void onFinish() {
						super.onFinish();
						// Closes the dialog that createCareId opened, whether this request
						// succeeded or failed.
						LoadingDialog.hidDg();
					}
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (arg2 != null) {
							String content = new String(arg2);
							Logger.i("GuidAcyivity", "content="+content);
							try {
								JSONObject res = new JSONObject(content);
								if(res.has("datas")){
									ToastUtils.GT.showShort(GuidActivity.this, "设置成功");
									// Finishing after the start keeps this screen out of the back
									// stack, so pressing back does not return to it.
									startActivity(new Intent(GuidActivity.this, MainActivity1.class));
									finish();
								}else if(res.has("error_code")){
									ToastUtils.GT.showShort(GuidActivity.this, res.getString("message"));
								}else{
									ToastUtils.GT.showShort(GuidActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Malformed JSON is reported with the same generic network message
								// as a missing body.
								ToastUtils.GT.showShort(GuidActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
							}
						}else{
							ToastUtils.GT.showShort(GuidActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
						}
					}
				});
	}
}
