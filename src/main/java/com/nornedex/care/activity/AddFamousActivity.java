/*
 * Lets the user submit a named person with a birthday to the server. BaseActivity's onCreate calls
 * setLayout, findView, setClick and init in that order. The date field opens a DayView wheel,
 * whose callback checks the picked date against today and stores year, month and day. The confirm
 * button validates both inputs, then addData posts them as JSON along with the stored session id.
 * A loading dialog covers the request, and a successful response resets the form.
 */
package com.nornedex.care.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.callback.CallBackInterface;
import com.nornedex.care.engine.impl.SQLOperateImpl;
import com.nornedex.care.utils.CcUtils;
import com.nornedex.care.utils.LoadingDialog;
import com.nornedex.care.utils.TimeUtils;
import com.nornedex.care.utils.ToastUtils;
import com.nornedex.care.utils.Tools;
import com.nornedex.care.variable.GlobalVariables;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFamousActivity extends BaseActivity implements View.OnClickListener{

	private ImageView iv_left_back;
	private TextView tv_modify_date,tv_modify_certain;
	private EditText et_addname;
	private SQLOperateImpl sImpl;
	/**
	 * Set only by the DayView callback. addData reads them, which is why the confirm check first
	 * makes sure the date label has changed.
	 */
	private String year,month,day;
	/**
	 * Parent view handed to DayView as the anchor for its bottom popup.
	 */
	private RelativeLayout rl_out;

	@Override
	protected void setLayout() {
		// Page name that BaseActivity reports to analytics on resume and pause.
		setName("AddFamousActivity");
		setContentView(R.layout.activity_addfamous);
	}

	@Override
	protected void findView() {
		iv_left_back=(ImageView) findViewById(R.id.iv_left_back);
		et_addname=(EditText) findViewById(R.id.et_addname);
		tv_modify_date=(TextView) findViewById(R.id.tv_modify_date);
		tv_modify_certain=(TextView) findViewById(R.id.tv_modify_certain);
		rl_out=(RelativeLayout) findViewById(R.id.rl_out);
	}

	@Override
	protected void setClick() {
		tv_modify_date.setOnClickListener(this);
		tv_modify_certain.setOnClickListener(this);
		iv_left_back.setOnClickListener(this);
	}

	@Override
	protected void init() {
		CcUtils.setTC(this,et_addname,10);
		et_addname.setHintTextColor(getResources().getColor(R.color.main_default_tv_color));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_back:
			finish();
			break;
		case R.id.tv_modify_date:
			// Hides the soft keyboard before the wheel popup is shown.
			Tools.closeSoftKey(this, et_addname);
			final DayView dayView=new DayView(AddFamousActivity.this);
			dayView.showWheel(rl_out,new CallBackInterface() {
				@Override
				public Object callBack(Object... objects) {
					// TimeUtils returns today as [year, month, day]. The picked values arrive in
					// objects[0..2] in the same order.
					List<Integer> currenttime=TimeUtils.timeTempToDate(System.currentTimeMillis());
					// Future dates are rejected only inside the current year: the same month with
					// a later day, or a later month. Example: if today is month 5, day 10, picking
					// month 5 day 12 or month 6 day 1 shows the toast. A later year can't be
					// picked because the year wheel ends at the current year.
					if(currenttime.get(0)==Integer.parseInt(objects[0].toString())){
						if(currenttime.get(1)==Integer.parseInt(objects[1].toString())&&currenttime
								.get(2)<Integer.parseInt(objects[2].toString())){
							ToastUtils.GT.showShort(AddFamousActivity.this,
									"你选择的日期超过当前日期，请重新选择");
							// Returning without dismissing the popup leaves it open for another
							// pick.
							return null;
						}else if(currenttime.get(1)<Integer.parseInt(objects[1].toString())){
							ToastUtils.GT.showShort(AddFamousActivity.this,
									"你选择的日期超过当前日期，请重新选择");
							return null;
						}
					}
					tv_modify_date.setText(objects[0].toString()+ "."
							+ objects[1].toString() + "." + objects[2].toString());
					year = objects[0].toString();
					month = objects[1].toString();
					day = objects[2].toString();
					// popuWindow is package-private on DayView so this callback can close it.
					// DayView's confirm handler dismisses it again after the callback returns.
					dayView.popuWindow.dismiss();
					tv_modify_date.setText(year+"."+month+"."+day);
					return null;
				}
			});
			break;
		case R.id.tv_modify_certain:
			Tools.closeSoftKey(this, et_addname);
			// A name that is blank after trimming is rejected.
			if(et_addname.getText().toString().trim().length()==0){
				ToastUtils.GT.showShort(this, "你还没有添加名字呢");
				return;
			}else if(("生日").equals(tv_modify_date.getText().toString().trim())){
				ToastUtils.GT.showShort(this, "你还没有添加生日呢");
				return;
			}
			addData();
			break;
		default:
			break;
		}
	}

	private void addData(){
		// Shown here and hidden in onFinish, which runs after both success and failure.
		LoadingDialog.wait(this ,"正在提交，请稍候……");
		Header[] headers = new Header[1];
		headers[0]=new BasicHeader("Content-Type",
				"application/json;charset=utf-8");
		JSONObject params = new JSONObject();
		HttpEntity httpEntity = null;
		try {

			// The session id comes from the preferences wrapper that GlobalApplication creates at
			// startup.
			params.put("sessionid",GlobalVariables.user.getSessionid());
			// Month and day arrive from DayView already zero-padded below 10, so indices for March
			// 5 yield "1996-03-05" for year 1996.
			params.put("birthday",year+"-"+month+"-"+day);
			params.put("name", et_addname.getText().toString().trim());
			params.put("isstar", 1);
			// 把json封装成http的实体类
			httpEntity = new StringEntity(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The header marks the body as UTF-8 JSON. The request is tied to this activity as its
		// context.
		GlobalVariables.httpClient.post(this, "http://203.0.113.10:8127/relationship/add", headers,httpEntity, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// A non-null body is parsed as JSON. A "datas" key means success, and an
				// "error_code" key shows the server's "message". Any other shape shows nothing.
				if(arg2 != null){
					String content = new String(arg2);
					try {
						JSONObject jsonObject = new JSONObject(content);
						if(jsonObject.has("datas")){
							ToastUtils.GT.showShort(AddFamousActivity.this, "你牵挂的ta已提交");
							// Resets the form to its initial state, including the placeholder that
							// the confirm check looks for.
							et_addname.setText("");
							tv_modify_date.setText("生日");
							// The analytics event is recorded only on a successful submission.
							MobclickAgent.onEvent(AddFamousActivity.this, "addStar");
						}else if(jsonObject.has("error_code")){
							ToastUtils.GT.showShort(AddFamousActivity.this,jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.GT.showShort(AddFamousActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
					}
				}else{
					ToastUtils.GT.showShort(AddFamousActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
				}

			}
			@Override
			public void onFinish() {
				super.onFinish();
				LoadingDialog.hidDg();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// A failure body's JSON "message" is preferred, and otherwise the raw body text is
				// shown. An unparsable or missing body falls back to the network-error toast.
				if(arg2 != null){
					JSONObject json;
					try {
						json = new JSONObject(new String(arg2));
						if(json.has("message")){
							ToastUtils.GT.showShort(AddFamousActivity.this, json.getString("message"));
						}else{
							ToastUtils.GT.showShort(AddFamousActivity.this, new String(arg2));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.GT.showShort(AddFamousActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
					}
				}else{
					ToastUtils.GT.showShort(AddFamousActivity.this, "当前无网络或者网络不给力，请检查网络或稍候再试");
				}
			}
		});
	}
}
