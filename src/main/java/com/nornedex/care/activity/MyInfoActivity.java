/*
 * Edits the signed-in user's profile (nickname, birthday, avatar, notification switch) held in
 * GlobalVariables.user, and offers sharing of a profile image. init copies the stored values into
 * the views. Each edit changes a field: year/month/day for the birthday, path for a new avatar,
 * isOpenNotify for notifications. isCanSave then compares those fields with the stored user to
 * enable or disable Save. Saving uploads the avatar first when path is set, and the upload result
 * flows through the handler into updateInfo, which posts the JSON update. On success it copies the
 * changes back into the global user and finishes.
 */
package com.nornedex.care.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.callback.CallBackInterface;
import com.nornedex.care.engine.BeanFactory;
import com.nornedex.care.engine.ChoosePicture;
import com.nornedex.care.utils.AnimUtils;
import com.nornedex.care.utils.CcUtils;
import com.nornedex.care.utils.ImageLoaderUtil;
import com.nornedex.care.utils.LoadingDialog;
import com.nornedex.care.utils.Logger;
import com.nornedex.care.utils.MyDialog;
import com.nornedex.care.utils.TimeUtils;
import com.nornedex.care.utils.ToastUtils;
import com.nornedex.care.utils.Tools;
import com.nornedex.care.utils.UmShare;
import com.nornedex.care.variable.Constant;
import com.nornedex.care.variable.GlobalVariables;
import com.nornedex.care.widgets.CircularImage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人资料
 * 
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * iv_me shows the avatar inside the summary panel rl; iv_me_detail shows it inside the detail
	 * panel view_detail, where tapping it opens the picture chooser.
	 */
	private CircularImage iv_me,iv_me_detail;
	private EditText et_name;
	private ChoosePicture choosePicture;
	private TextView tv_name,tv_birthday,tv_question_detail;
	private TextView tv_save,tv_action,tv_action_detail;
	private ImageView tv_question;
	private ImageView iv_setting;
	private ImageView iv_back;
	private ImageView iv_share;
	private ImageView iv_close_msg;
	private ProgressDialog pd;
	/**
	 * Local path of the cropped image, set in onActivityResult for request 102; a non-empty value
	 * means an upload must run before the update, and it is cleared after a successful save.
	 */
	private String path = "";
	/**
	 * Stays empty until a birthday is accepted from the wheel; isCanSave and updateInfo treat a
	 * non-empty year as a changed birthday, and month and day are only read then.
	 */
	private String year = "";
	/**
	 * Address returned by the upload callback as params[2]; when non-empty it is sent as "icon"
	 * and becomes the user's image after the update succeeds.
	 */
	private String photoPath="";
	/**
	 * 1 means notifications on and -1 means off; the stored user value counts as on only when it
	 * equals 1.
	 */
	private int isOpenNotify;
	private String day;
	private RelativeLayout ll_dimiss;
	private RelativeLayout rl;
	private View view_detail;
	private LinearLayout ll_action_iv;
	private LinearLayout ll_action_iv_detail;
	private String month;
	private int last_day;
	/**
	 * Age plus one, the age reached at the next birthday; it keeps its earlier value (0 at first)
	 * if the timestamp conversion throws.
	 */
	private int surplusNextBirthday;
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.dialog_me_info);
	}

	@Override
	protected void findView() {
		iv_me = (CircularImage) findViewById(R.id.iv_me);
		iv_me_detail = (CircularImage) findViewById(R.id.iv_me_detail);
		et_name = (EditText) findViewById(R.id.et_name);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_question = (ImageView) findViewById(R.id.tv_question);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_question_detail = (TextView) findViewById(R.id.tv_question_detail);
		tv_save = (TextView) findViewById(R.id.tv_save);
		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_close_msg = (ImageView) findViewById(R.id.iv_close_msg);
		ll_dimiss = (RelativeLayout) findViewById(R.id.ll_dimiss);
		rl = (RelativeLayout) findViewById(R.id.rl);
		view_detail = findViewById(R.id.view_detail);
		tv_action = (TextView) findViewById(R.id.tv_action);
		tv_action_detail = (TextView) findViewById(R.id.tv_action_detail);
		ll_action_iv = (LinearLayout) findViewById(R.id.ll_action_iv);
		ll_action_iv_detail = (LinearLayout) findViewById(R.id.ll_action_iv_detail);
	}

	@Override
	protected void setClick() {
		iv_me_detail.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_setting.setOnClickListener(this);
		ll_dimiss.setOnClickListener(this);
		iv_close_msg.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_question.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		rl.setOnClickListener(this);
		view_detail.setOnClickListener(this);
		tv_action_detail.setOnClickListener(this);
		tv_action.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// Save starts disabled and is enabled later by isCanSave or by the notification toggle
		// once something differs from the stored user.
		tv_save.setEnabled(false);
		choosePicture = BeanFactory.getImpl(ChoosePicture.class);
		ImageLoader.getInstance().displayImage(
				GlobalVariables.user.getImag(), iv_me,
				ImageLoaderUtil.getOptions());
		ImageLoader.getInstance().displayImage(
				GlobalVariables.user.getImag(), iv_me_detail,
				ImageLoaderUtil.getOptions());
		et_name.setText(GlobalVariables.user.getNickName());
		
		// The callback runs isCanSave on nickname edits, so the Save state follows the text field.
		CcUtils.setTC(this, et_name,10,tv_save,new CallBackInterface() {
			
			@Override
			public Object callBack(Object... params) {
				isCanSave();
				return null;
			}
		});

		// Without a stored birthday, the summary shows question marks in place of the day count
		// and age.
		if (TextUtils.isEmpty(GlobalVariables.user.getBirthday())) {
			tv_birthday.setText("无");
			tv_birthday.setHintTextColor(getResources().getColor(
					R.color.main_default_tv_color));
			tv_name.setText(GlobalVariables.user.getNickName()
					+ "\n牵挂号     " + GlobalVariables.user.getCareId()
					+ "\n还有？天到我？岁生日" + "\n累计被牵挂"
					+ GlobalVariables.user.getCareCount() + "次");
		} else {
			// Splits the stored birthday into year, month and day and shows them as
			// year/month/day.
			List<String> yearMonthDay = TimeUtils
					.getYear_Month_Day(GlobalVariables.user
							.getBirthday());
			tv_birthday.setText(yearMonthDay.get(0) + "/" + yearMonthDay.get(1) + "/"
					+ yearMonthDay.get(2));
			tv_birthday.setTextColor(getResources().getColor(
					R.color.tv_gray_color));
			last_day = TimeUtils.getDaysToBirthday(GlobalVariables.user.getBirthday());
			
			try {
				surplusNextBirthday=TimeUtils.getAge(TimeUtils.timeToTimestamp(GlobalVariables.user.getBirthday()))+1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			tv_name.setText(GlobalVariables.user.getNickName()
					+ "\n牵挂号     " + GlobalVariables.user.getCareId()
					+ "\n还有" + last_day + "天到我"+surplusNextBirthday+"岁生日" + "\n累计被牵挂"
					+ GlobalVariables.user.getCareCount() + "次");
		}
		// Only an exact 1 counts as on; any other stored value becomes -1, so the toggle and
		// isCanSave see just these two states.
		if (GlobalVariables.user.getNotify() == 1) {
			isOpenNotify = 1;
			iv_close_msg.setImageResource(R.drawable.on2x);
		} else {
			isOpenNotify = -1;
			iv_close_msg.setImageResource(R.drawable.off2x);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns from the detail panel to the summary panel, which is the reverse of the
		// iv_setting case; both switch the same four action views plus rl and view_detail.
		case R.id.iv_back:
			tv_action.setVisibility(View.VISIBLE);
			ll_action_iv.setVisibility(View.VISIBLE);
			tv_action_detail.setVisibility(View.GONE);
			ll_action_iv_detail.setVisibility(View.GONE);
			Tools.closeSoftKey(this, et_name);
			view_detail.setVisibility(View.GONE);
			rl.setVisibility(View.VISIBLE);
			break;
		// Tapping the outer area closes the screen without saving anything.
		case R.id.ll_dimiss:
			Tools.closeSoftKey(this, et_name);
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.iv_setting:
			tv_action.setVisibility(View.GONE);
			ll_action_iv.setVisibility(View.GONE);
			tv_action_detail.setVisibility(View.VISIBLE);
			ll_action_iv_detail.setVisibility(View.VISIBLE);
			Tools.closeSoftKey(this, et_name);
			view_detail.setVisibility(View.VISIBLE);
			rl.setVisibility(View.GONE);
			break;	
		case R.id.iv_share:
			Tools.closeSoftKey(this, et_name);
			// The bitmap is built once per tap and captured by all four share handlers.
			final Bitmap bitmap=MyDialog.getShareMeIcon(this);
		// The listeners handle WeChat Moments, WeChat, QQ and Qzone in turn; each does its
		// platform setup, posts through textAndPicShare, and then dismisses the shared popup.
		MyDialog.showPopuShare(this, v, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmShare.ShareWeixinCircleIcon(MyInfoActivity.this, bitmap);
				textAndPicShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				MyDialog.popuWindow.dismiss();
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmShare.ShareWeixinIcon(MyInfoActivity.this, bitmap);
				textAndPicShare(SHARE_MEDIA.WEIXIN);
				MyDialog.popuWindow.dismiss();
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share(bitmap);
				textAndPicShare(SHARE_MEDIA.QQ);
				MyDialog.popuWindow.dismiss();
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmShare.ShareQzon(
						MyInfoActivity.this,
						"记录和传递你的牵挂",
						"我收到了" + GlobalVariables.user.getCareCount() + "次牵挂",
						R.drawable.ic_launcher);
				textAndPicShare(SHARE_MEDIA.QZONE);
				MyDialog.popuWindow.dismiss();
			}
		});
			
			break;
		// Both action labels fall through to the same screen.
		case R.id.tv_action_detail:
		case R.id.tv_action:
			Intent intent_action=new Intent(MyInfoActivity.this,MyActionActivity.class);
			startActivity(intent_action);
			break;
		case R.id.iv_me_detail:
			Tools.closeSoftKey(this, et_name);
			// The chosen picture comes back through onActivityResult.
			choosePicture.showPopu(this, iv_me_detail, iv_me_detail, 1);
			break;
		case R.id.tv_birthday:
			Tools.closeSoftKey(this, et_name);
			final DayView dayView=new DayView(this);
			dayView.showWheel(rl,new CallBackInterface() {
				
				@Override
				public Object callBack(Object... params) {
					// The picked date is checked against today only when the years match. For
					// example, if today is month 3 day 10, picking month 3 day 11 or month 4 day 1
					// of the same year is rejected, while month 3 day 10 passes. A pick in an
					// earlier year passes without further checks.
					List<Integer> currenttime = TimeUtils.timeTempToDate(System.currentTimeMillis());
					if(currenttime.get(0) == Integer.parseInt(params[0].toString()) ){
						if(currenttime.get(1) == Integer.parseInt(params[1].toString()) ){
							if(currenttime.get(2) < Integer.parseInt(params[2].toString())){
								ToastUtils.GT.showShort(MyInfoActivity.this, "你选择的日期超过当前日期，请重新选择");
								return null;
							}
						}else if(currenttime.get(1) < Integer.parseInt(params[1].toString())){
							ToastUtils.GT.showShort(MyInfoActivity.this, "你选择的日期超过当前日期，请重新选择");
							return null;
						}
					}
					// The wheel is dismissed only on an accepted date, so a rejected pick leaves
					// it open. Storing a non-empty year marks the birthday as changed for
					// isCanSave and updateInfo.
					MyInfoActivity.this.year = params[0].toString();
					MyInfoActivity.this.month = params[1].toString();
					MyInfoActivity.this.day = params[2].toString();
					tv_birthday.setText(params[0].toString()+"/"+params[1].toString()+"/"+params[2].toString());
					dayView.popuWindow.dismiss();
					isCanSave();
					return null;
				}
			});
			break;
		// Flips between 1 and -1 and enables Save directly instead of calling isCanSave, so
		// toggling back to the original value still leaves Save enabled.
		case R.id.iv_close_msg:
			Tools.closeSoftKey(this, et_name);
			if(isOpenNotify<0){
				iv_close_msg.setImageResource(R.drawable.on2x);
				isOpenNotify=1;
			}else{
				iv_close_msg.setImageResource(R.drawable.off2x);
				isOpenNotify=-1;
			}
			tv_save.setTextColor(getResources().getColor(R.color.tv_blue));
			tv_save.setEnabled(true);
			break;
		// An empty trimmed nickname only shakes the field and shows a toast, with no request. When
		// a new image is pending, uploadIcon runs first and updateInfo follows from the handler
		// after a successful upload.
		case R.id.tv_save:
			Tools.closeSoftKey(this, et_name);
			if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
				AnimUtils.shakeAnim(getApplicationContext(), et_name);
				ToastUtils.GT.showShort(this, "您的昵称不能为空");
			} else {
				if (!Tools.isNull(path)) {//有图片需要上传
					uploadIcon();
				}else{
					updateInfo();
					}
			}
			break;
		case R.id.tv_question:
			Tools.closeSoftKey(this, et_name);
			if (tv_question_detail.getVisibility() == View.VISIBLE) {
				tv_question_detail.setVisibility(View.GONE);
			}else{
				tv_question_detail.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Created while the activity is constructed, so it is bound to the main looper; the upload
	 * callback reports through messages 1 and 2 so the dialog and toast work runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 图片上传成功
				hidePD();
				// photoPath was assigned before message 1 was sent, so updateInfo includes the new
				// icon.
				postData(photoPath);
				break;
			case 2:// 上传失败
				ToastUtils.GT.showShort(MyInfoActivity.this,"上传失败！");
				hidePD();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Umeng's SSO handler gets every result first, whatever the result code, so share logins
		// can complete.
		UMSsoHandler ssoHandler = Constant.mController.getConfig().getSsoHandler(requestCode) ;
		if (ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (resultCode == RESULT_OK) {
			// Only successful results are handled. 202 passes the returned data to
			// choosePhotograph, 303 calls takePhotograph, and 102 yields the cropped image path.
			if (requestCode == 202) {
				choosePicture.choosePhotograph(this, data);
			} else if (requestCode == 102) {
				// Storing the path marks the avatar as changed, and isCanSave then enables Save.
				path = choosePicture.readCropImage(this, data);
				Logger.i("fwr", path);
				isCanSave();
			} else if (requestCode == 303) {
				choosePicture.takePhotograph(this);
			}
		}
	}

	private void uploadIcon() {
		LoadingDialog.wait(MyInfoActivity.this, "将图片信息上传到服务器，请稍候......");
		// The name argument is the text between the last "/" and the last "."; for example,
		// "/sdcard/pics/img_1.jpg" gives "img_1".
		choosePicture.uploadFile(path, "picture", path.substring(
				path.lastIndexOf("/") + 1, path.lastIndexOf(".")),
				new CallBackInterface() {
					@Override
					public Object callBack(Object... params) {
						// params[1] is the success flag (1 means success) and params[2] is the
						// uploaded image's address.
						int isSuccess = (Integer) params[1];
						if (1 == isSuccess) {
							photoPath = (String) params[2];
							Logger.i("fwr", photoPath);
							handler.sendEmptyMessage(1);
						} else {
							// On failure the loading dialog is hidden here; on success it stays up
							// until updateInfo takes over.
							LoadingDialog.hidDg();
							handler.sendEmptyMessage(2);
						}
						return null;
					}
				}, 1);
	}

	public void waitFor(String msg) {
		// A spinner that the user cannot cancel; hidePD is its matching close.
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(msg);
		pd.show();
	}

	private void hidePD() {
		// Does nothing when no dialog has been created or it is already hidden.
		if (null != pd && pd.isShowing()) {
			pd.cancel();
			pd.dismiss();
		}
	}

	private void postData(String picUrl) {
		// updateInfo reads photoPath from the field itself.
		updateInfo();
	}
	
	// 图文分享
	public void share(Bitmap bitmap){
		// Prepares the QQ share and sets the shared controller's media to this image before
		// textAndPicShare posts it.
		UmShare.initShare1(this, bitmap);
		Constant.mController.setShareMedia(new UMImage(MyInfoActivity.this, bitmap));
	}
	
	// 分享
		private void textAndPicShare(SHARE_MEDIA share) {
			// Posts through the shared Constant.mController; onComplete closes the controller's
			// toast whatever the result code.
			Constant.mController.postShare(this, share, new SocializeListeners.SnsPostListener() {

				@Override
				public void onStart() {
					ToastUtils.GT
							.showShort(MyInfoActivity.this, "开始分享");
				}

				@Override
				public void onComplete(SHARE_MEDIA arg0, int arg1,
						SocializeEntity arg2) {
					Constant.mController.getConfig().closeToast();
				}

			});
		}

	/**
	 * 更新用户个人信息
	 */
	private void updateInfo() {
		// The body always carries sessionid, the trimmed name and isnotify. birthday is added only
		// once a date is picked, and icon only when photoPath is set. For example, year "1990",
		// month "5" and day "12" give "1990-5-12", because no zero padding is added here.
		LoadingDialog.wait(MyInfoActivity.this, "正在修改信息……");
		Header[] headers = new BasicHeader[] { new BasicHeader("Content-Type",
				"application/json;charset=utf-8") };
		JSONObject param = new JSONObject();
		try {
			param.put("sessionid", GlobalVariables.user.getSessionid());
			param.put("name", et_name.getText().toString().trim());
			if(!TextUtils.isEmpty(year)){
				param.put("birthday", year+"-"+month+"-"+day);
			}
			if(!Tools.isNull(photoPath)){
				param.put("icon", photoPath);
			}
			param.put("isnotify", isOpenNotify);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		HttpEntity httpEntity = null;
		try {
			// If encoding fails, the entity stays null and the post goes out without a body.
			httpEntity = new StringEntity(param.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		GlobalVariables.httpClient.post(MyInfoActivity.this, "http://203.0.113.10:8127/role/update", headers,
				httpEntity, null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// A "datas" key means success, "error_code" shows the server's message,
						// and any other reply or a parse error shows the generic network toast.
						if (arg2 != null) {
							String content = new String(arg2);
							Logger.i("LoginActivty", "content=" + content);
							try {
								JSONObject jsonObject = new JSONObject(content);
								if (jsonObject.has("datas")) {
									tv_save.setTextColor(getResources().getColor(R.color.tv_blue));
									tv_save.setEnabled(true);
									// Copies the server's Role read time, touch time and touch
									// count into the global user.
									JSONObject object=jsonObject.getJSONObject("datas").getJSONObject("Role");
									GlobalVariables.user.setLastreadtouchmetime(object.getString("lastreadtouchmetime"));
									GlobalVariables.user.setLasttouchmetime(object.getString("lasttouchmetime"));
									GlobalVariables.user.setCareCount(object.getInt("touchmecount"));
									ToastUtils.GT.showShort(MyInfoActivity.this, "修改成功");
									// Local edits reach the global user only after the server
									// accepts them. The birthday gets a " 00:00:00" suffix so it
									// is stored in the same form init reads.
									GlobalVariables.user.setNickName(et_name.getText().toString().trim());
									GlobalVariables.user.setNotify(isOpenNotify);
									if(!TextUtils.isEmpty(year)){
										GlobalVariables.user.setBirthday(year+"-"+month+"-"+day+" 00:00:00");
									}
									if(!Tools.isNull(photoPath)){
										GlobalVariables.user.setImag(photoPath);
										// Only a changed icon posts the shared user object to
										// EventBus subscribers and refreshes both avatar views.
										EventBus.getDefault().post(GlobalVariables.user);
										hidePD();
										ImageLoader.getInstance().displayImage(
												GlobalVariables.user.getImag(), iv_me,
												ImageLoaderUtil.getOptions());
										ImageLoader.getInstance().displayImage(
												GlobalVariables.user.getImag(), iv_me_detail,
												ImageLoaderUtil.getOptions());
									}
									// Clears the pending change markers before the screen closes.
									photoPath="";
									path = "";
									year = "";
									finish();
									overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
								} else if (jsonObject.has("error_code")) {
									ToastUtils.GT.showShort(MyInfoActivity.this,
											jsonObject.getString("message"));
									LoadingDialog.hidDg();
								} else {
									LoadingDialog.hidDg();
									ToastUtils.GT.showShort(MyInfoActivity.this,
											"当前无网络或者网络不给力，请检查网络或稍候再试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								LoadingDialog.hidDg();
								ToastUtils.GT.showShort(MyInfoActivity.this,
										"当前无网络或者网络不给力，请检查网络或稍候再试");
							}
						}else{
							ToastUtils.GT.showShort(MyInfoActivity.this,
									"当前无网络或者网络不给力，请检查网络或稍候再试");
							LoadingDialog.hidDg();
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						ToastUtils.GT.showShort(MyInfoActivity.this,
								"当前无网络或者网络不给力，请检查网络或稍候再试");
					}
					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after both success and failure, so the loading dialog is hidden in
						// every case; the hidDg calls in the branches repeat this.
						LoadingDialog.hidDg();
					}
				});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	private void isCanSave() {
		// Save is disabled only when nothing differs: no birthday picked, no new image, the same
		// on/off notification state, and a trimmed name equal to the stored nickname. For example,
		// a stored notify of 0 and isOpenNotify of -1 count as equal, because both mean off.
		if (year.length() == 0&&path.length()==0&&
				(isOpenNotify == 1) == (GlobalVariables.user.getNotify() == 1)&&
				GlobalVariables.user.getNickName().equals(
						et_name.getText().toString().trim())) {
			tv_save.setTextColor(getResources().getColor(R.color.micro_series_bg));
			tv_save.setEnabled(false);
		} else {
			tv_save.setTextColor(getResources().getColor(R.color.tv_blue));
			tv_save.setEnabled(true);
		}
	}

}
