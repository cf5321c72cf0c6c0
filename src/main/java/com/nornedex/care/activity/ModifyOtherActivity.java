/*
 * Shows and edits one family member or followed star, passed in as a serialized User under the
 * extra "entity". The screen has a main card and a detail panel, and the settings and back icons
 * switch between them. init fills both panels from that entity, and edits to the nickname,
 * relationship, birthday, icon or care ID enable the save button. Saving may first check a care ID
 * on the server and upload a cropped icon, then posts the changes; delete and star-rank requests
 * go to the same server. Server results update the local store through GlobalVariables.sqlOperate
 * and are posted on EventBus, and CountEntity events refresh the care counts shown here.
 */
package com.nornedex.care.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.callback.CallBackInterface;
import com.nornedex.care.engine.BeanFactory;
import com.nornedex.care.engine.ChoosePicture;
import com.nornedex.care.entity.CountEntity;
import com.nornedex.care.entity.User;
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
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves every view wired in setClick. The fields below are shared between the
 * click handlers and the asynchronous HTTP and upload callbacks, so those callbacks read whatever
 * values the fields hold when they run.
 */
public class ModifyOtherActivity extends BaseActivity implements OnClickListener {
	private ImageView iv_setting, iv_share, iv_back;
	private CircularImage iv_me, iv_other, iv_other_detail;
	private TextView tv_other_name, tv_birthday, tv_save, tv_delete,
			tv_relationship_name, tv_rank, tv_careidOrRank, tv_care_info;
	private RelativeLayout rl, ll_dismiss;
	private View view_detail;
	private ChoosePicture choosePicture;
	private ProgressDialog pd;
	/**
	 * Local file of the cropped icon, set in onActivityResult. When it is non-empty, saving
	 * uploads it before updating the record.
	 */
	private String path;
	private EditText et_nickname, et_careId;
	/**
	 * The record being edited. It is read once from the intent and then updated from successful
	 * server replies, so later saves and the delete use its id.
	 */
	private User entity;
	/**
	 * The care ID format is compiled only for records that are not stars; the save handler matches
	 * against it only in that case.
	 */
	private Pattern pattern;
	/**
	 * Icon reference returned by a successful upload. updateInfo sends it as "icon", and a
	 * successful update clears it again.
	 */
	private String photoPath;
	String careId;
	private LinearLayout ll_share_detail;
	/**
	 * Days left until the next birthday, and the age that birthday brings. Both are recomputed
	 * whenever the birthday text is rebuilt.
	 */
	private int last_day, surplusNextBirthday;

	@Override
	protected void setLayout() {
		setContentView(R.layout.dialog_relative_one);
		// Registering here pairs with the unregister in onDestroy; without it, onEvent would never
		// receive CountEntity posts.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void findView() {
		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_me = (CircularImage) findViewById(R.id.iv_me);
		iv_other = (CircularImage) findViewById(R.id.iv_other);
		tv_care_info = (TextView) findViewById(R.id.tv_care_info);
		rl = (RelativeLayout) findViewById(R.id.rl);
		ll_dismiss = (RelativeLayout) findViewById(R.id.ll_dismiss);
		tv_other_name = (TextView) findViewById(R.id.tv_other_name);
		view_detail = findViewById(R.id.view_detail);
		iv_other_detail = (CircularImage) findViewById(R.id.iv_other_detail);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_relationship_name = (TextView) findViewById(R.id.tv_relationship_name);
		et_careId = (EditText) findViewById(R.id.et_careId);
		tv_rank = (TextView) findViewById(R.id.tv_rank);
		tv_careidOrRank = (TextView) findViewById(R.id.tv_careidOrRank);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_share_detail = (LinearLayout) findViewById(R.id.ll_share_detail);
	}

	@Override
	protected void setClick() {
		iv_back.setOnClickListener(this);
		iv_setting.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_other_detail.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		tv_other_name.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		ll_share_detail.setOnClickListener(this);
		ll_dismiss.setOnClickListener(this);
		rl.setOnClickListener(this);
		view_detail.setOnClickListener(this);
	}

	private void getMsg() {
		// entity must be set before anything reads it, which is why init calls this right after
		// getting choosePicture.
		entity = (User) getIntent().getSerializableExtra("entity");
	}

	@Override
	protected void init() {
		// Save stays disabled until a change callback below, a cropped icon, the birthday picker
		// or the relationship dialog turns it on.
		tv_save.setEnabled(false);
		choosePicture = BeanFactory.getImpl(ChoosePicture.class);
		getMsg();
		// With no icon, both avatars show a placeholder chosen from the relation id through
		// Tools.getDrawable; otherwise the main and detail avatars load the same icon address.
		if (entity.getIcon() == null) {
			iv_other.setImageResource(Tools.getDrawable(entity.getRelationid()));
			iv_other_detail.setImageResource(Tools.getDrawable(entity
					.getRelationid()));
		} else {
			ImageLoader.getInstance().displayImage(entity.getIcon(), iv_other,
					ImageLoaderUtil.getOptions());
			ImageLoader.getInstance().displayImage(entity.getIcon(),
					iv_other_detail, ImageLoaderUtil.getOptions());
		}
		ImageLoader.getInstance().displayImage(GlobalVariables.user.getImag(),
				iv_me, ImageLoaderUtil.getOptions());
		et_nickname.setText(entity.getName());
		tv_other_name.setText(GlobalVariables.sqlOperate
				.findRelationShip(entity.getRelationid()));
		// An empty birthday shows "无" (none) in red and keeps the picker usable, and the countdown
		// text uses question marks in place of the day and age numbers.
		if (TextUtils.isEmpty(entity.getBirthday())) {
			tv_birthday.setText("无");
			tv_birthday.setTextColor(getResources().getColor(
					R.color.diving_red));
			tv_birthday.setEnabled(true);
			tv_care_info.setText("我牵挂了 " + entity.getName() + " "
					+ entity.getDaycount() + "天\n" + entity.getCount()
					+ "次\n还有？天到ta的？岁生日");
		} else {
			// If getAge returns 29 for the stored birthday, the text reads "...还有N天到ta的30岁生日". If
			// parsing throws, the previous age value is kept.
			last_day = TimeUtils.getDaysToBirthday(entity.getBirthday());
			try {
				surplusNextBirthday = TimeUtils.getAge(TimeUtils
						.timeToTimestamp(entity.getBirthday())) + 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The stored birthday must contain a space. Only the part before the first space is
			// kept, with its dashes turned into slashes, so "1990-05-03 00:00:00" shows as
			// "1990/05/03".
			tv_birthday.setText(entity.getBirthday()
					.substring(0, entity.getBirthday().indexOf(" "))
					.replace("-", "/"));
			tv_care_info.setText("我牵挂了 " + entity.getName() + " "
					+ entity.getDaycount() + "天\n" + entity.getCount() + "次\n"
					+ "还有" + last_day + "天到ta的" + surplusNextBirthday + "岁生日");
		}

		// For star records the birthday and relationship are read-only, care ID entry and the
		// invite area are hidden, and a care ranking is shown instead. A rank of 0 shows blank
		// until getRank replies.
		if (entity.getIsstar() == 1) {
			tv_birthday.setEnabled(false);
			tv_birthday.setAlpha(0.4f);
			tv_other_name.setEnabled(false);
			if (entity.getRank() == 0) {
				tv_rank.setText("  ");
			} else {
				tv_rank.setText(entity.getRank() + "");
			}
			tv_relationship_name.setText("明星");
			tv_careidOrRank.setText("牵挂排名");
			ll_share_detail.setVisibility(View.GONE);
			et_careId.setVisibility(View.GONE);
			getRank(entity.getRelationid());
		} else {
			// The pattern accepts 6 to 8 ASCII letters or digits: "ab12cd" matches, while "ab12c"
			// and "ab-12cd" do not.
			pattern = Pattern.compile("^[a-zA-Z0-9]{6,8}+$");
			// The callback for the care ID field (limit 8) turns save on whenever it fires,
			// without comparing any values.
			CcUtils.setTC(ModifyOtherActivity.this, et_careId, 8, tv_save,
					new CallBackInterface() {

						@Override
						public Object callBack(Object... obj) {
							tv_save.setEnabled(true);
							tv_save.setTextColor(getResources().getColor(
									R.color.tv_blue));
							return null;
						}
					});
			// With no linked care ID, the editable field and share icon are shown. Otherwise the
			// linked ID is shown dimmed, and the field and invite area are hidden, so the ID
			// cannot be changed here.
			if (TextUtils.isEmpty(entity.getTouchselfid())) {
				tv_rank.setVisibility(View.GONE);
				et_careId.setVisibility(View.VISIBLE);
				et_careId.setTextColor(getResources().getColor(
						R.color.main_default_tv_color));
				iv_share.setVisibility(View.VISIBLE);
			} else {
				tv_rank.setText(entity.getTouchselfid());
				tv_rank.setTextColor(getResources().getColor(
						R.color.main_default_tv_color));
				tv_rank.setAlpha(0.4f);
				tv_rank.setVisibility(View.VISIBLE);
				et_careId.setVisibility(View.GONE);
				ll_share_detail.setVisibility(View.GONE);
			}

			tv_relationship_name.setText("关系");
			tv_careidOrRank.setText("牵挂号");
		}
		// Save is turned on only when the trimmed nickname differs from the saved name. Nothing
		// turns it off again here, so undoing the edit leaves it on.
		CcUtils.setTC(ModifyOtherActivity.this, et_nickname, 10, tv_save,
				new CallBackInterface() {

					@Override
					public Object callBack(Object... obj) {
						if (!entity.getName().equals(
								et_nickname.getText().toString().trim())) {
							tv_save.setEnabled(true);
							tv_save.setTextColor(getResources().getColor(
									R.color.tv_blue));
						}
						return null;
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The keyboard is closed first, whichever view was tapped.
		Tools.closeSoftKey(ModifyOtherActivity.this, et_nickname);
		switch (v.getId()) {
		case R.id.iv_back:
			// Back returns from the detail panel to the main card; iv_setting below does the
			// reverse.
			view_detail.setVisibility(View.GONE);
			rl.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_dismiss:
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.iv_setting:
			view_detail.setVisibility(View.VISIBLE);
			rl.setVisibility(View.GONE);
			break;
		case R.id.iv_share:
			// The share picture is built once per tap, and all four options capture it. The WeChat
			// options pass it to UmShare directly, while QQ and Qzone set it as the share media
			// through share() before posting.
			final Bitmap bitmap = MyDialog.getShareOtherIcon(
					ModifyOtherActivity.this, entity);
			MyDialog.showPopuShare(ModifyOtherActivity.this, v,
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							UmShare.ShareWeixinCircleIcon(
									ModifyOtherActivity.this, bitmap);
							textAndPicShare(SHARE_MEDIA.WEIXIN_CIRCLE);
							MyDialog.popuWindow.dismiss();
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View view) {
							UmShare.ShareWeixinIcon(ModifyOtherActivity.this,
									bitmap);
							textAndPicShare(SHARE_MEDIA.WEIXIN);
							MyDialog.popuWindow.dismiss();
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View view) {
							share(bitmap);
							textAndPicShare(SHARE_MEDIA.QQ);
							MyDialog.popuWindow.dismiss();
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View view) {
							share(bitmap);
							textAndPicShare(SHARE_MEDIA.QZONE);
							MyDialog.popuWindow.dismiss();
						}
					});
			break;
		case R.id.tv_birthday:
			// The wheel is anchored to rl. Its callback receives the chosen year, month and day in
			// obj[0], obj[1] and obj[2].
			final DayView dayView = new DayView(ModifyOtherActivity.this);
			dayView.showWheel(rl, new CallBackInterface() {
				@Override
				public Object callBack(Object... obj) {
					List<Integer> currenttime = TimeUtils
							.timeTempToDate(System.currentTimeMillis());
					// Month and day are compared only when the chosen year equals the current
					// year. In that year, a later month, or the same month with a later day, shows
					// a toast and keeps the old text and the open wheel.
					if (currenttime.get(0) == Integer.parseInt(obj[0]
							.toString())) {
						if (currenttime.get(1) == Integer.parseInt(obj[1]
								.toString())) {
							if (currenttime.get(2) < Integer.parseInt(obj[2]
									.toString())) {
								ToastUtils.GT.showShort(
										ModifyOtherActivity.this, "你选择的日期超过当前日期，请重新选择");
								return null;
							}
						} else if (currenttime.get(1) < Integer
								.parseInt(obj[1].toString())) {
							ToastUtils.GT.showShort(ModifyOtherActivity.this,
									"你选择的日期超过当前日期，请重新选择");
							return null;
						}
					}
					// Save is turned on only if the picked date differs from the text shown. Both
					// sides use the same y/m/d form that is written next.
					if (!tv_birthday.getText().toString().equals(obj[0] + "/"
							+ obj[1] + "/" + obj[2])) {
						tv_save.setEnabled(true);
						tv_save.setTextColor(getResources().getColor(
								R.color.tv_blue));
					}

					tv_birthday.setText(obj[0] + "/" + obj[1] + "/" + obj[2]);
					tv_birthday.setTextColor(getResources().getColor(
							R.color.main_default_tv_color));
					dayView.popuWindow.dismiss();
					return null;
				}
			});
			break;
		case R.id.tv_save:
			// A star, an already linked care ID, or an empty care ID field skips the ID check and
			// saves directly, uploading the icon first if one was cropped. Otherwise the ID must
			// match pattern and is checked on the server, and the confirm popup from that check
			// runs the same save.
			if (entity.getIsstar() > 0 || !TextUtils.isEmpty(entity.getTouchselfid())
					|| TextUtils.isEmpty(et_careId.getText().toString())) {
				if (!TextUtils.isEmpty(path)) {
					uploadIcon();
				} else {
					updateInfo();
				}
				return;
			}
			Matcher m3 = pattern.matcher(et_careId.getText().toString().trim());
			// A care ID in the wrong format shakes the field and stops here without any request.
			if (!m3.matches()) {
				AnimUtils.shakeAnim(getApplicationContext(), et_careId);
				ToastUtils.GT.showShort(ModifyOtherActivity.this, "您牵挂号由6~8位字符组成(字母或数字)");
				return;
			} else {
				certainCareId(et_careId.getText().toString(), et_careId);
			}
			break;
		case R.id.iv_other_detail:
			// Opens the picture chooser; its results come back through onActivityResult.
			choosePicture.showPopu(ModifyOtherActivity.this, iv_other_detail,
					iv_other_detail, 1);
			break;
		case R.id.tv_delete:
			// The delete request is sent only after the popup's confirm button is tapped.
			MyDialog.showPopuDelete(ModifyOtherActivity.this, v,
					entity.getName(), new OnClickListener() {

						@Override
						public void onClick(View view) {
							deleteInfo();
							MyDialog.popuWindow.dismiss();
						}
					});
			break;
		case R.id.tv_other_name:
			Tools.closeSoftKey(ModifyOtherActivity.this, et_careId);
			Tools.closeSoftKey(ModifyOtherActivity.this, et_nickname);
			MyDialog.showRelationDialog(ModifyOtherActivity.this,
					new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Save is turned on only when the chosen relationship differs from the
							// one shown. Constant.RELATIONSHIPS is indexed by the row position
							// tapped.
							if (!tv_other_name
									.getText()
									.toString()
									.equals(Constant.RELATIONSHIPS[position])) {
								tv_save.setEnabled(true);
								tv_save.setTextColor(getResources().getColor(
										R.color.tv_blue));
							}
							tv_other_name
									.setText(Constant.RELATIONSHIPS[position]);
							MyDialog.dialogBuilder.cancel();
						}
					});
			break;
		case R.id.ll_share_detail:
			// If a care ID has been typed, this area checks it the same way save does. If none has
			// been typed, it offers WeChat and QQ invites whose text depends on the relationship
			// shown.
			careId = et_careId.getText().toString().trim();
			if (!TextUtils.isEmpty(careId)) {
				certainCareId(careId, tv_other_name);
			} else {
				MyDialog.showAddShare(ModifyOtherActivity.this,
						ll_share_detail, new OnClickListener() {

							@Override
							public void onClick(View view) {
								// For dad or mom ("爸爸", "妈妈"), the title includes the trimmed
								// nickname. For spouse, boyfriend or girlfriend, the love title is
								// used, and any other relation gets the generic title with the
								// love body. Every body carries the user's own care ID.
								if ("爸爸".equals(tv_other_name.getText()
										.toString())
										|| "妈妈".equals(tv_other_name.getText()
												.toString())) {
									UmShare.ShareWeixinUrl(
											ModifyOtherActivity.this,
											String.format(
													ModifyOtherActivity.this
															.getString(R.string.ba_ma_title),
													et_nickname.getText()
															.toString().trim()),
											String.format(
													ModifyOtherActivity.this
															.getString(R.string.ba_ma_content),
													GlobalVariables.user
															.getCareId()),
											R.drawable.ic_launcher);
									textAndPicShare(SHARE_MEDIA.WEIXIN);
								} else {
									if ("爱人".equals(tv_other_name.getText()
											.toString())
											|| "男友"
													.equals(tv_other_name
															.getText()
															.toString())
											|| "女友"
													.equals(tv_other_name
															.getText()
															.toString())) {
										UmShare.ShareWeixinUrl(
												ModifyOtherActivity.this,
												String.format(ModifyOtherActivity.this
														.getString(R.string.love_title)),
												String.format(
														ModifyOtherActivity.this
																.getString(R.string.love_content),
														GlobalVariables.user
																.getCareId()),
												R.drawable.ic_launcher);
										textAndPicShare(SHARE_MEDIA.WEIXIN);
									} else {
										UmShare.ShareWeixinUrl(
												ModifyOtherActivity.this,
												String.format(ModifyOtherActivity.this
														.getString(R.string.ta_title)),
												String.format(
														ModifyOtherActivity.this
																.getString(R.string.love_content),
														GlobalVariables.user
																.getCareId()),
												R.drawable.ic_launcher);
										textAndPicShare(SHARE_MEDIA.WEIXIN);
									}
								}
								MyDialog.popuWindow.dismiss();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View view) {
								// Chooses the text the same way as the WeChat option above, but
								// sends it to QQ friends.
								if ("爸爸".equals(tv_other_name.getText()
										.toString())
										|| "妈妈".equals(tv_other_name.getText()
												.toString())) {
									UmShare.ShareQQFriendUrl(
											ModifyOtherActivity.this,
											String.format(
													ModifyOtherActivity.this
															.getString(R.string.ba_ma_title),
													et_nickname.getText()
															.toString().trim()),
											String.format(
													ModifyOtherActivity.this
															.getString(R.string.ba_ma_content),
													GlobalVariables.user
															.getCareId()),
											R.drawable.ic_launcher);
									textAndPicShare(SHARE_MEDIA.QQ);
								} else {
									if ("爱人".equals(tv_other_name.getText()
											.toString())
											|| "男友"
													.equals(tv_other_name
															.getText()
															.toString())
											|| "女友"
													.equals(tv_other_name
															.getText()
															.toString())) {
										UmShare.ShareQQFriendUrl(
												ModifyOtherActivity.this,
												String.format(ModifyOtherActivity.this
														.getString(R.string.love_title)),
												String.format(
														ModifyOtherActivity.this
																.getString(R.string.love_content),
														GlobalVariables.user
																.getCareId()),
												R.drawable.ic_launcher);
										textAndPicShare(SHARE_MEDIA.QQ);
									} else {
										UmShare.ShareQQFriendUrl(
												ModifyOtherActivity.this,
												String.format(ModifyOtherActivity.this
														.getString(R.string.ta_title)),
												String.format(
														ModifyOtherActivity.this
																.getString(R.string.love_content),
														GlobalVariables.user
																.getCareId()),
												R.drawable.ic_launcher);
										textAndPicShare(SHARE_MEDIA.QQ);
									}
								}
								MyDialog.popuWindow.dismiss();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View view) {
								// The third option only closes the popup.
								MyDialog.popuWindow.dismiss();
							}
						});
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Share logins return through here, so a matching SSO handler gets the result before the
		// picture codes are checked.
		UMSsoHandler ssoHandler = Constant.mController
				.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (resultCode == RESULT_OK) {
			// Only RESULT_OK results go on: 202 passes the data to choosePhotograph, 303 calls
			// takePhotograph, and 102 reads the cropped file, previews it and turns save on.
			if (requestCode == 202) {
				choosePicture.choosePhotograph(this, data);
			} else if (requestCode == 102) {
				// The path set here is what the save click later checks when it decides to call
				// uploadIcon.
				path = choosePicture.readCropImage(this, data);
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				iv_other.setImageBitmap(bitmap);
				Logger.i("fwr", path);
				tv_save.setTextColor(getResources().getColor(R.color.tv_blue));
				tv_save.setEnabled(true);
			} else if (requestCode == 303) {
				choosePicture.takePhotograph(this);
			}
		}
	}

	/**
	 * 头像上传
	 */
	private void uploadIcon() {
		// Shows a spinner that cannot be cancelled; the upload callback dismisses it.
		waitFor("将图片信息上传到服务器，请稍候......");
		// The upload name is the file name with no folder and no extension, so "/a/b/crop.jpg"
		// gives "crop". The path must contain a slash and a dot after it.
		choosePicture.uploadFile(path, "picture",
				path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")),
				new CallBackInterface() {
					@Override
					public Object callBack(Object... objec) {
						// objec[1] is the success flag and objec[2] is the stored icon reference.
						// photoPath must be set before updateInfo runs, because updateInfo reads
						// it for the icon field.
						int isSuccess = (Integer) objec[1];
						if (1 == isSuccess) {
							photoPath = (String) objec[2];
							Logger.i("fwr", photoPath);
							handler.sendEmptyMessage(1);
							pd.dismiss();
							updateInfo();
						} else {
							pd.dismiss();
							handler.sendEmptyMessage(2);
						}
						return null;
					}
				}, 1);
	}

	/**
	 * The handler is created when the activity object is built, so messages run on that thread's
	 * looper. Message 1 reports a finished upload, 2 a failed one, and 0 does nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;
			case 1:
				postData(photoPath);
				break;
			case 2:
				ToastUtils.GT.showShort(ModifyOtherActivity.this, "上传失败！");
				hidePD();
				break;

			}
		}
	};

	public void waitFor(String msg) {
		// Each call replaces pd with a new dialog, so hidePD and the upload callback only reach
		// the latest one.
		pd = new ProgressDialog(ModifyOtherActivity.this);
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(msg);
		pd.show();
	}

	private void hidePD() {
		// The null and isShowing checks let this run after the upload callback has already
		// dismissed pd.
		if (pd != null && pd.isShowing()) {
			pd.cancel();
			pd.dismiss();
		}
	}

	/**
	 * 头像上传
	 */
	private void postData(String picUrl) {
		// The entity gets the uploaded icon from the field photoPath; the picUrl argument is not
		// read.
		ToastUtils.GT.showShort(ModifyOtherActivity.this, "上传成功！");
		entity.setIcon(photoPath);
		hidePD();
	}

	public void share(Bitmap bitmap) {
		// Prepares the library's share settings with the bitmap, then sets it as the media on the
		// shared controller that textAndPicShare posts from.
		UmShare.initShare1(ModifyOtherActivity.this, bitmap);
		Constant.mController
				.setShareMedia(new UMImage(this, bitmap));
	}

	/**
	 * 分享内容(含图片)
	 */
	private void textAndPicShare(SHARE_MEDIA share) {
		// Posts whatever media was last set on the shared controller to the given platform.
		// Completion only closes the library's own toast, whatever the status.
		Constant.mController.postShare(
				ModifyOtherActivity.this, share, new SnsPostListener() {
					@Override
					public void onStart() {
						ToastUtils.GT.showShort(ModifyOtherActivity.this, "开始分享");
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int status,
							SocializeEntity socializeEntity) {
						Constant.mController
								.getConfig().closeToast();
					}
				});
	}

	/**
	 * 修改家人资料
	 */
	private void updateInfo() {
		// An empty nickname stops the update before any request: the field shakes and a toast
		// shows.
		if (Tools.isNull(et_nickname.getText().toString().trim())) {
			AnimUtils.shakeAnim(getApplicationContext(), et_nickname);
			ToastUtils.GT.showShort(ModifyOtherActivity.this, "昵称不能为空");
		} else {
			LoadingDialog.wait(ModifyOtherActivity.this, "正在修改信息……");
			Header[] headers = { new BasicHeader("Content-Type",
					"application/json;charset=utf-8"), };
			HttpEntity httpEntity = null;
			JSONObject param = new JSONObject();
			try {
				param.put("id", entity.getId());
				param.put("sessionid", GlobalVariables.user.getSessionid());
				param.put("name", et_nickname.getText().toString().trim());
				// The birthday is sent only when one is shown and it is not "无", with slashes
				// turned into dashes, so "1990/05/03" is sent as "1990-05-03".
				if (!TextUtils.isEmpty(tv_birthday.getText().toString().trim())
						&& !"无".equals(tv_birthday.getText().toString())) {
					String mbirthday = tv_birthday.getText().toString().trim()
							.replace("/", "-");
					param.put("birthday", mbirthday);
				}
				// The icon is included only after an upload in this save has set photoPath.
				if (!TextUtils.isEmpty(photoPath)) {
					param.put("icon", photoPath);
				}
				// touchselfid is sent only when a new care ID is being linked: the record is not a
				// star, has no linked ID yet, and the field is not empty. This is the same test
				// the save click uses.
				if (entity.getIsstar() > 0
						|| !TextUtils.isEmpty(entity.getTouchselfid())
						|| TextUtils.isEmpty(et_careId.getText().toString()
								.trim())) {

				} else {
					param.put("touchselfid", et_careId.getText().toString()
							.trim());
				}
				// The relationship is sent as the value sqlOperate finds for the displayed
				// relationship name.
				param.put("relationid", GlobalVariables.sqlOperate
						.findRelationShip(tv_other_name.getText().toString()
								.trim()));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				httpEntity = new StringEntity(param.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// onFinish hides the loading dialog after every outcome, so the hidDg calls inside
			// onSuccess repeat it.
			GlobalVariables.httpClient.post(ModifyOtherActivity.this,
					"http://203.0.113.1:8127/touch/update", headers, httpEntity, null,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] responseHeaders,
								byte[] responseBody, Throwable error) {
							ToastUtils.GT.showShort(ModifyOtherActivity.this,
									"当前无网络或者网络不给力，请检查网络或稍候再试");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							LoadingDialog.hidDg();
						}

						@Override
						public void onSuccess(int statusCode, Header[] responseHeaders,
								byte[] responseBody) {
							if (responseBody != null) {
								String content = new String(responseBody);
								Logger.i("LoginActivty", "content=" + content);
								try {
									JSONObject jsonObject = new JSONObject(
											content);
									// A reply containing "datas" holds the updated record under
									// datas.touch. That record replaces the local copy and is
									// posted on EventBus for other listeners.
									if (jsonObject.has("datas")) {
										User user = new Gson().fromJson(
												jsonObject.getJSONObject(
														"datas")
														.getJSONObject("touch")
														.toString(), User.class);
										GlobalVariables.sqlOperate
												.update(user);
										if (!TextUtils.isEmpty(et_careId
												.getText().toString().trim())) {
											ll_share_detail
													.setVisibility(View.GONE);
										}
										entity.setName(et_nickname.getText()
												.toString().trim());
										EventBus.getDefault().post(user);

										// The wording of the toast follows the same linking test
										// used when building the request.
										if (entity.getIsstar() > 0
												|| !TextUtils
														.isEmpty(entity
																.getTouchselfid())
												|| TextUtils.isEmpty(et_careId
														.getText().toString()
														.trim())) {
											ToastUtils.GT.showShort(
													ModifyOtherActivity.this,
													"修改成功");
										} else {
											ToastUtils.GT
													.showShort(
															ModifyOtherActivity.this,
															"ta能收到你的牵挂啦");
										}
										// A birthday returned by the server replaces the entity's
										// birthday and rebuilds the countdown, the counts and the
										// date text, using the same rules as init.
										if (!Tools.isNull(user.getBirthday())) {
											entity.setBirthday(user
													.getBirthday());
											tv_birthday.setTextColor(getResources()
													.getColor(
															R.color.main_default_tv_color));
											last_day = TimeUtils.getDaysToBirthday(user.getBirthday());
											try {
												surplusNextBirthday = TimeUtils.getAge(TimeUtils
														.timeToTimestamp(user.getBirthday()))+1;
											} catch (Exception e) {
												e.printStackTrace();
											}
											tv_care_info.setText("我牵挂了 "
													+ user.getName() + " "
													+ user.getDaycount() + "天\n"
													+ user.getCount() + "次\n"
													+ "还有" + last_day
													+ "天到ta的" + surplusNextBirthday+ "岁生日");
											tv_birthday
													.setText(user
															.getBirthday()
															.substring(
																	0,
																	user.getBirthday()
																			.indexOf(" "))
															.replace("-", "/"));
										} else {
											tv_care_info.setText("我牵挂了 "
													+ user.getName() + " "
													+ user.getDaycount() + "天\n"
													+ user.getCount() + "次\n"
													+ "还有？天到ta的？岁生日");
										}

										// Clearing photoPath stops the same icon being sent on the
										// next save. The avatars are then reloaded from the
										// server's icon, or from the relation placeholder when
										// there is none.
										photoPath = null;
										if (user.getIcon() == null) {
											iv_other.setImageResource(Tools
													.getDrawable(user
															.getRelationid()));
											iv_other_detail
													.setImageResource(Tools
															.getDrawable(user
																	.getRelationid()));
										} else {
											ImageLoader.getInstance()
													.displayImage(
															user.getIcon(),
															iv_other,
															ImageLoaderUtil
																	.getOptions());
											ImageLoader.getInstance()
													.displayImage(
															user.getIcon(),
															iv_other_detail,
															ImageLoaderUtil
																	.getOptions());
										}
										// When the server returns a linked care ID for a record
										// that is not a star, the field is emptied and hidden and
										// the ID is shown dimmed. The entity records the ID, so
										// the next save takes the direct path.
										if (entity.getIsstar() != 1
												&& !Tools.isNull(user
														.getTouchselfid())) {
											tv_rank.setText(user
													.getTouchselfid());
											et_careId
													.setVisibility(View.GONE);
											et_careId.setText("");
											entity.setTouchselfid(user
													.getTouchselfid());
											tv_rank.setVisibility(View.VISIBLE);
											tv_rank.setTextColor(getResources().getColor(
															R.color.main_default_tv_color));
											tv_rank.setAlpha(0.4f);
										}
										// After a successful update, save is turned off again
										// until the next edit.
										tv_save.setEnabled(false);
										tv_save.setTextColor(getResources().getColor(R.color.main_default_tv_color));
									} else if (jsonObject
											.has("error_code")) {
										ToastUtils.GT.showShort(
												ModifyOtherActivity.this,
												jsonObject.getString("message"));
										LoadingDialog.hidDg();
									} else {
										LoadingDialog.hidDg();
										ToastUtils.GT
												.showShort(
														ModifyOtherActivity.this,
														"当前无网络或者网络不给力，请检查网络或稍候再试");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									LoadingDialog.hidDg();
									ToastUtils.GT.showShort(
											ModifyOtherActivity.this,
											"当前无网络或者网络不给力，请检查网络或稍候再试");
								}
							} else {
								ToastUtils.GT.showShort(
										ModifyOtherActivity.this,
										"当前无网络或者网络不给力，请检查网络或稍候再试");
								LoadingDialog.hidDg();
							}
						}
					});
		}
	}

	/**
	 * 删除家人
	 */
	private void deleteInfo() {
		// Sends only the record id and session; the entity is not changed unless the reply reports
		// success.
		LoadingDialog.wait(ModifyOtherActivity.this, "正在删除信息……");
		Header[] headers = { new BasicHeader("Content-Type",
				"application/json;charset=utf-8"), };
		HttpEntity httpEntity = null;
		JSONObject param = new JSONObject();
		try {
			param.put("id", entity.getId());
			param.put("sessionid", GlobalVariables.user.getSessionid());
			httpEntity = new StringEntity(param.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		GlobalVariables.httpClient.post(ModifyOtherActivity.this,
				"http://203.0.113.1:8127/touch/delete", headers, httpEntity, null,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] responseHeaders,
							byte[] responseBody, Throwable error) {
						ToastUtils.GT.showShort(ModifyOtherActivity.this,
								"当前无网络或者网络不给力，请检查网络或稍候再试");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						LoadingDialog.hidDg();
					}

					@Override
					public void onSuccess(int statusCode, Header[] responseHeaders, byte[] responseBody) {
						if (responseBody != null) {
							String content = new String(responseBody);
							Logger.i("LoginActivty", "content=" + content);
							try {
								JSONObject jsonObject = new JSONObject(content);
								// A reply with "success" removes the local row, posts the deleted
								// entity on EventBus and closes the screen with a fade.
								if (jsonObject.has("success")) {
									ToastUtils.GT.showShort(
											ModifyOtherActivity.this, "删除成功");
									GlobalVariables.sqlOperate
											.delete(entity.getId());
									EventBus.getDefault().post(entity);
									finish();
									overridePendingTransition(
											android.R.anim.fade_in,
											android.R.anim.fade_out);
								} else if (jsonObject.has("error_code")) {
									ToastUtils.GT.showShort(
											ModifyOtherActivity.this,
											jsonObject.getString("message"));
									LoadingDialog.hidDg();
								} else {
									LoadingDialog.hidDg();
									ToastUtils.GT.showShort(
											ModifyOtherActivity.this,
											"当前无网络或者网络不给力，请检查网络或稍候再试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								LoadingDialog.hidDg();
								ToastUtils.GT.showShort(
										ModifyOtherActivity.this,
										"当前无网络或者网络不给力，请检查网络或稍候再试");
							}
						} else {
							ToastUtils.GT
									.showShort(ModifyOtherActivity.this,
											"当前无网络或者网络不给力，请检查网络或稍候再试");
							LoadingDialog.hidDg();
						}
					}
				});
	}

	/**
	 * 确认牵挂号
	 * 
	 * @param touchselfid
	 * @param v
	 */
	private void certainCareId(final String touchselfid, final View v) {
		// Compares the field text with the user's own care ID, ignoring case, so "AbC123" equals
		// "abc123". In that case a toast shows and no request is sent.
		if (GlobalVariables.user.getCareId().toLowerCase()
				.equals(et_careId.getText().toString().trim().toLowerCase())) {
			ToastUtils.GT.showShort(ModifyOtherActivity.this, "你不能牵挂你自己，请重新输入牵挂号");
		} else {
			LoadingDialog.wait(this, "正在查找牵挂号……");
			Header[] headers = { new BasicHeader("Content-Type",
					"application/json;charset=utf-8"), };
			HttpEntity httpEntity = null;
			JSONObject param = new JSONObject();
			try {
				param.put("sessionid", GlobalVariables.user.getSessionid());
				param.put("id", touchselfid);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				httpEntity = new StringEntity(param.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			GlobalVariables.httpClient.post(ModifyOtherActivity.this,
					"http://203.0.113.1:8127/verify/role", headers, httpEntity, null,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] responseHeaders,
								byte[] responseBody, Throwable error) {
							ToastUtils.GT.showShort(ModifyOtherActivity.this,
									"当前无网络或者网络不给力，请检查网络或稍候再试");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							LoadingDialog.hidDg();
						}

						@Override
						public void onSuccess(int statusCode, Header[] responseHeaders,
								byte[] responseBody) {
							if (responseBody != null) {
								String content = new String(responseBody);
								// An empty body or the literal text "null" means no account has
								// that ID.
								if (content != null && content.length() != 0
										&& !"null".equals(content)) {
									try {
										JSONObject object = new JSONObject(
												content);
										if (object.has("error_code")) {
											ToastUtils.GT.showShort(
													ModifyOtherActivity.this,
													object.getString("message"));
										} else {
											// The reply's name and icon fill a confirm popup
											// anchored to v. Confirming runs the same
											// upload-then-update step as the save button;
											// cancelling only closes the popup.
											String icon = object
													.getString("icon");
											String name = object
													.getString("name");
											MyDialog.showCertainCareId(
													ModifyOtherActivity.this,
													true, name, icon,
													touchselfid, v,
													new OnClickListener() {
														@Override
														public void onClick(
																View view) {
															MyDialog.popuWindow
																	.dismiss();
															if (!TextUtils
																	.isEmpty(path)) {
																uploadIcon();
															} else {
																updateInfo();
															}
														}
													}, new OnClickListener() {
														@Override
														public void onClick(
																View view) {
															MyDialog.popuWindow
																	.dismiss();
														}
													});
										}
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									ToastUtils.GT.showShort(
											ModifyOtherActivity.this,
											"该牵挂号不存在，请确认你输入的牵挂号是否正确");
								}
							} else {
								ToastUtils.GT.showShort(
										ModifyOtherActivity.this,
										"当前无网络或者网络不给力，请检查网络或稍候再试");
							}
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		// The fade matches the one used by the other exits in this screen.
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * 获取星星排名
	 */
	private void getRank(int id) {
		// Fetches the star's position without a loading dialog, and a failure only shows a toast.
		Logger.i("ceshi", "排名" + id);
		Header[] headers = { new BasicHeader("Content-Type",
				"application/json;charset=utf-8"), };
		HttpEntity httpEntity = null;
		JSONObject param = new JSONObject();
		try {
			param.put("starid", id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			httpEntity = new StringEntity(param.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GlobalVariables.httpClient.post(this, "http://203.0.113.1:8127/star/rank", headers,
				httpEntity, null, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] responseHeaders, byte[] responseBody,
							Throwable error) {
						ToastUtils.GT.showShort(ModifyOtherActivity.this,
								"当前无网络或者网络不给力，请检查网络或稍候再试");
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] responseHeaders, byte[] responseBody) {
						if (responseBody != null) {
							String content = new String(responseBody);
							Logger.i("ceshi", "content" + content);
							try {
								JSONObject object = new JSONObject(content);
								if (object.has("rank")) {
									// The reply's rank plus one is stored on the entity, saved
									// locally and shown, so a rank of 0 appears as 1.
									entity.setRank(object.getInt("rank") + 1);
									GlobalVariables.sqlOperate
											.updateStarRank(entity);
									tv_rank.setText((object.getInt("rank") + 1)
											+ "");
									Logger.i("ceshi", "content"
											+ tv_rank.getText().toString());
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * EventBus delivers CountEntity posts here. The care text is rebuilt with the new day and
	 * count totals, while entity supplies the name and birthday, using the same birthday rules as
	 * init.
	 */
	public void onEvent(CountEntity countEntity) {
		Logger.i("ceshi", "牵挂成功刷新");
		if (TextUtils.isEmpty(entity.getBirthday())) {
			tv_care_info.setText("我牵挂了 " + entity.getName() + " "
					+ countEntity.getDaycount() + "天\n" + countEntity.getCount()
					+ "次\n还有？天到ta的？岁生日");
		} else {
			last_day = TimeUtils.getDaysToBirthday(entity.getBirthday());
			try {
				surplusNextBirthday = TimeUtils.getAge(TimeUtils
						.timeToTimestamp(entity.getBirthday())) + 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			tv_birthday.setText(entity.getBirthday()
					.substring(0, entity.getBirthday().indexOf(" "))
					.replace("-", "/"));
			tv_care_info.setText("我牵挂了 " + entity.getName() + " "
					+ countEntity.getDaycount() + "天\n" + countEntity.getCount()
					+ "次\n" + "还有" + last_day + "天到ta的" + surplusNextBirthday
					+ "岁生日");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the register in setLayout.
		EventBus.getDefault().unregister(this);
	}
}
