/*
 * Shows one person who cares about the current user, with a detail panel for setting a nickname
 * for them and switching their notifications on or off, then saving both to the server. The
 * WhoTouchMe entry, the User, the notify setting, a nickname and a count arrive as intent extras,
 * and init fills the summary view and the detail form from them. The settings icon swaps the
 * summary layout ll for view_detail, and the back icon swaps them back. Save starts disabled and
 * is enabled by the notify toggle or by name edits reported through CcUtils.setTC. Saving posts
 * sessionid, nickname, the entry's touchid and isnotify as JSON and closes the screen on success.
 */
package com.nornedex.care.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.callback.CallBackInterface;
import com.nornedex.care.entity.User;
import com.nornedex.care.entity.WhoTouchMe;
import com.nornedex.care.utils.AnimUtils;
import com.nornedex.care.utils.CcUtils;
import com.nornedex.care.utils.ImageLoaderUtil;
import com.nornedex.care.utils.LoadingDialog;
import com.nornedex.care.utils.Logger;
import com.nornedex.care.utils.TimeUtils;
import com.nornedex.care.utils.ToastUtils;
import com.nornedex.care.utils.Tools;
import com.nornedex.care.variable.GlobalVariables;
import com.nornedex.care.widgets.CircularImage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class WhoCareMeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back, iv_setting, iv_close_msg;
	private LinearLayout ll_dismiss;
	private RelativeLayout ll;
	private EditText et_name;
	private TextView tv_careId, tv_name, tv_birthday, tv_detail, tv_save;
	private CircularImage iv_other;
	private String nickname;
	private User user;
	private WhoTouchMe entity;
	/**
	 * Defaults to 1 when the extra is missing; init turns any value other than 1 into -1.
	 */
	private int notificationOpen;// -1表示关闭，1表示开放
	private View view_detail;
	/**
	 * Times count, shown in tv_detail next to the day count; 0 when the extra is absent.
	 */
	private int count;
	private boolean flag_is_need_save;
	private String TAG = "WhoCareMeActivity";

	@Override
	protected void setLayout() {
		setContentView(R.layout.dialog_who_care_me);
	}

	@Override
	protected void findView() {
		ll_dismiss = (LinearLayout) findViewById(R.id.ll_dismiss);
		ll = (RelativeLayout) findViewById(R.id.ll);
		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		iv_other = (CircularImage) findViewById(R.id.iv_other);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		view_detail = findViewById(R.id.view_detail);
		iv_back = (ImageView) view_detail.findViewById(R.id.iv_back);
		iv_close_msg = (ImageView) view_detail.findViewById(R.id.iv_close_msg);
		et_name = (EditText) view_detail.findViewById(R.id.et_name);
		tv_careId = (TextView) view_detail.findViewById(R.id.tv_careId);
		tv_birthday = (TextView) view_detail.findViewById(R.id.tv_birthday);
		tv_save = (TextView) view_detail.findViewById(R.id.tv_save);
	}

	@Override
	protected void setClick() {
		iv_setting.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		tv_careId.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		ll_dismiss.setOnClickListener(this);
		iv_close_msg.setOnClickListener(this);
		ll.setOnClickListener(this);
		view_detail.setOnClickListener(this);
	}

	private void getMsg() {
		entity = (WhoTouchMe) getIntent().getSerializableExtra("entity");
		user = (User) getIntent().getSerializableExtra("user");
		notificationOpen = getIntent().getIntExtra("isnotify", 1);
		nickname = getIntent().getStringExtra("nickname");
		count = getIntent().getIntExtra("count", 0);
	}

	@Override
	protected void init() {
		// Save stays disabled until the notify toggle or a name edit enables it.
		tv_save.setEnabled(false);
		getMsg();
		if (user != null) {
			if (user.getId() == -1) {// 说明是无数据显示用，则隐藏设置按钮，
				iv_setting.setVisibility(View.GONE);
				iv_other.setImageResource(R.drawable.ic_launcher);
			} else
				ImageLoader.getInstance().displayImage(user.getIcon(), iv_other, ImageLoaderUtil.getOptions());
			// Normalizes notificationOpen so the toggle in onClick only ever sees 1 or -1.
			if (notificationOpen == 1) {
				iv_close_msg.setImageResource(R.drawable.on2x);
				notificationOpen = 1;
			} else {
				iv_close_msg.setImageResource(R.drawable.off2x);
				notificationOpen = -1;
			}
			if (TextUtils.isEmpty(user.getTouchselfid()))
				tv_careId.setText("无");
			else
				tv_careId.setText(user.getTouchselfid());

			// Name precedence: the nickname extra wins, then the user's own name, else the
			// anonymous label with an empty edit field; the cursor is placed after any prefilled
			// text.
			if (Tools.isNull(nickname) && Tools.isNull(user.getName())) {
				tv_name.setText("匿名");
				et_name.setText("");
			} else if (Tools.isNull(nickname) && !Tools.isNull(user.getName())) {
				tv_name.setText(user.getName());
				et_name.setText(user.getName());
				et_name.setSelection(user.getName().length());
			} else {
				tv_name.setText(nickname);
				et_name.setText(nickname);
				et_name.setSelection(nickname.length());
			}

			if (Tools.isNull(user.getBirthday())) {
				tv_birthday.setText("无");
			} else {
				// Parts 0, 1 and 2 from TimeUtils are joined with slashes in list order.
				List<String> yearMonthDay = TimeUtils.getYear_Month_Day(user.getBirthday());
				tv_birthday.setText(yearMonthDay.get(0) + "/" + yearMonthDay.get(1) + "/"
						+ yearMonthDay.get(2));
			}
			int day = user.getDaycount();
			tv_detail.setText("已牵挂我" + day + "天" + "\n" + count + "次");
		}
		// CcUtils.setTC is given the edit field, the number 10 and the save button; its callback
		// re-evaluates the save button through isCanSave.
		CcUtils.setTC(WhoCareMeActivity.this, et_name, 10, tv_save, new CallBackInterface() {
			@Override
			public Object callBack(Object... objects) {
				isCanSave();
				return null;
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The soft keyboard is closed on every click this listener gets, before the switch,
		// including taps on the background layouts.
		Tools.closeSoftKey(this, et_name);
		switch (v.getId()) {
		case R.id.iv_back:
			ll.setVisibility(View.VISIBLE);
			view_detail.setVisibility(View.GONE);
			break;
		case R.id.ll_dismiss:
			finish();
			// Both ways out of the screen, this one and onBackPressed, use the same fade
			// transition.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.iv_setting:
			ll.setVisibility(View.GONE);
			view_detail.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_close_msg:
			// Flips between 1 and -1; any toggle enables the save button.
			if (notificationOpen == 1) {
				iv_close_msg.setImageResource(R.drawable.off2x);
				notificationOpen = -1;
			} else {
				iv_close_msg.setImageResource(R.drawable.on2x);
				notificationOpen = 1;
			}
			tv_save.setTextColor(getResources().getColor(R.color.tv_blue));
			tv_save.setEnabled(true);
			break;
		case R.id.tv_save:
			// A name that is blank after trimming is rejected with a shake and a toast, and
			// nothing is sent.
			if (et_name.getText().toString().trim().length() == 0) {
				AnimUtils.shakeAnim(getApplicationContext(), et_name);
				ToastUtils.GT.showShort(this, "称呼不能为空");
			} else {
				updateInfo();
			}
			break;
		}
	}

	private void updateInfo() {
		// The wait dialog shown here is hidden in onFinish, which runs after success and after
		// failure.
		LoadingDialog.wait(WhoCareMeActivity.this, "正在保存信息……");
		Header[] headers = new BasicHeader[] { new BasicHeader("Content-Type", "application/json;charset=utf-8") };
		JSONObject param = new JSONObject();
		try {
			param.put("sessionid", GlobalVariables.user.getSessionid());
			param.put("nickname", et_name.getText().toString().trim());
			// id is the entry's touchid, so the WhoTouchMe extra must be present; nickname is the
			// trimmed field text and isnotify is 1 or -1.
			param.put("id", entity.getTouchid());
			param.put("isnotify", notificationOpen);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpEntity httpEntity = null;
		try {
			httpEntity = new StringEntity(param.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GlobalVariables.httpClient.post(WhoCareMeActivity.this, "http://203.0.113.10:8127/touch/config", headers, httpEntity, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtils.GT.showShort(WhoCareMeActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
					};

					@Override
					public void onFinish() {
						super.onFinish();
						LoadingDialog.hidDg();
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (responseBody != null) {
							String content = new String(responseBody);
							Logger.i(TAG, "content=" + content);
							JSONObject jo = null;
							try {
								jo = new JSONObject(content);
								// The server reports errors as a JSON object with error_code, and
								// its message is shown as is; any other JSON object counts as
								// success, which disables save and closes the screen.
								if (jo.has("error_code")) {
									ToastUtils.GT.showShort(WhoCareMeActivity.this, jo.getString("message"));
								} else {
									ToastUtils.GT.showShort(WhoCareMeActivity.this, "修改成功");
									tv_save.setTextColor(getResources().getColor(R.color.micro_series_bg));
									tv_save.setEnabled(false);
									finish();
								}
							} catch (JSONException e) {
								// A body that is not JSON gets the same network-error toast as a
								// failed request.
								e.printStackTrace();
								ToastUtils.GT.showShort(WhoCareMeActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
							}
						} else
							ToastUtils.GT.showShort(WhoCareMeActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Save is disabled only when Tools.isNull holds for both the field and the nickname extra.
	 * When a nickname came in, clearing the field still leaves save enabled, and the trimmed-empty
	 * check in onClick then stops the send.
	 */
	private void isCanSave() {
		if (Tools.isNull(et_name.getText().toString()) && Tools.isNull(nickname)) {
			tv_save.setTextColor(getResources().getColor(R.color.micro_series_bg));
			tv_save.setEnabled(false);
		} else {
			tv_save.setTextColor(getResources().getColor(R.color.tv_blue));
			tv_save.setEnabled(true);
		}
	}
}
