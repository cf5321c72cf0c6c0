/*
 * Runs the app's main screen, where two fragments share one content container and a centre tab
 * button switches between them; the avatar and right-hand buttons change role with the current
 * tab. On creation it shows the main fragment and uploads any legacy local records to the server.
 * It then fetches relationship records above the highest locally stored id and starts a
 * new-message poll that re-arms itself every three seconds through handler2. While the poll
 * reports new messages, the tab button plays heartbeat rounds spaced five seconds apart until the
 * tab is tapped. EventBus callbacks refresh the avatar or either fragment, and GlobalVariables
 * supplies the shared user, database access and HTTP client.
 */
package com.nornedex.care.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornedex.care.R;
import com.nornedex.care.engine.BeanFactory;
import com.nornedex.care.engine.SQLOperate;
import com.nornedex.care.entity.CareLogEntity;
import com.nornedex.care.entity.RelationShip;
import com.nornedex.care.entity.User;
import com.nornedex.care.entity.UserEntity;
import com.nornedex.care.fragment.MainFragment;
import com.nornedex.care.fragment.MsgFragment;
import com.nornedex.care.utils.AnimUtils;
import com.nornedex.care.utils.ImageLoaderUtil;
import com.nornedex.care.utils.LoadingDialog;
import com.nornedex.care.utils.Logger;
import com.nornedex.care.utils.MyDialog;
import com.nornedex.care.utils.SharedPrefUtils;
import com.nornedex.care.utils.ToastUtils;
import com.nornedex.care.utils.UmShare;
import com.nornedex.care.variable.Constant;
import com.nornedex.care.variable.GlobalVariables;
import com.nornedex.care.widgets.CircularImage;
import com.nornedex.care.widgets.SuperToast;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity1 extends FragmentActivity implements OnClickListener {

	/**
	 * Avatar button, visible only on the main tab; tapping it opens the profile screen.
	 */
	private CircularImage iv_me;
	/**
	 * Centre tab button that toggles between the two fragments and carries the heartbeat
	 * animation.
	 */
	private ImageView iv_tab;
	/**
	 * Right-hand button: on the main tab it opens a popup menu, on the second tab it opens
	 * StarActivity, and its icon is swapped to match.
	 */
	private ImageView iv_other;
	private static final int STATUS_MAIN_INDEX = 101;
	private int STATUS_HISTORY_INDEX = 102;
	/**
	 * Starts on the main tab; onClick compares only against STATUS_MAIN_INDEX, so any other value
	 * is treated as the second tab.
	 */
	private int STATUS = STATUS_MAIN_INDEX;
	private LinearLayout content_layout;
	public static MainActivity1 instance = null;
	/**
	 * Time of the last back press that only showed the exit hint; 0 means none yet, so the first
	 * press always shows the hint.
	 */
	private long firstTime = 0;
	/**
	 * Fragment currently visible in content_layout; addOrShowFragment hides it before showing
	 * another one.
	 */
	private Fragment currentFragment;
	private Fragment mainFragment;
	private Fragment msgFragment;
	private Fragment meFragment;
	/**
	 * True while the server reports unread messages. The poll sets it, tapping the tab button
	 * clears it, and the heartbeat timer thread and handler read it to decide whether to play
	 * another round.
	 */
	private boolean flag_is_has_new_msg;
	/**
	 * Last relationship payload parsed from the server; MyAsyncTask reads its stars when saving
	 * them.
	 */
	private RelationShip relationShip;
	public RelativeLayout rl;

	@Override
	protected void onNewIntent(Intent intent) {
		// Resetting the closed flag first is required, because getIsHasNewMsg returns at once
		// while the flag is true.
		GlobalVariables.flag_APP_IS_CLOSED = false;
		getIsHasNewMsg();
		// setIntent must come before getIntent, or the type extra would be read from the old
		// intent.
		setIntent(intent);
		// Type defaults to 1 when absent; only 2 jumps to the second tab, the same way initTab
		// handles a launch intent.
		if (getIntent().getIntExtra("type", 1) == 2) {
			iv_tab.clearAnimation();
			clickTab2Layout();
			STATUS = STATUS_HISTORY_INDEX;
			iv_other.setImageResource(R.drawable.paihangbang2x);
			iv_me.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_main1);
		// Views must be bound before listeners are attached and initTab uses them.
		findViewById();
		onclick();
		initTab();
		instance = this;
		// Registration lets the onEvent methods below receive posts until onDestroy unregisters.
		EventBus.getDefault().register(this);

		GlobalVariables.flag_APP_IS_CLOSED = false;
		getIsHasNewMsg();
	}

	/**
	 * 寻找组件
	 */
	private void findViewById() {
		iv_me = (CircularImage) findViewById(R.id.iv_me);
		iv_tab = (ImageView) findViewById(R.id.iv_tab);
		iv_other = (ImageView) findViewById(R.id.iv_other);
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		rl = (RelativeLayout) findViewById(R.id.rl);
	}

	/**
	 * 添加点击事件
	 */
	private void onclick() {
		iv_me.setOnClickListener(this);
		iv_tab.setOnClickListener(this);
		iv_other.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initTab() {
		// Placeholder until the image loader below fills in the user's picture.
		iv_me.setImageResource(R.drawable.default_avatar);
		if (mainFragment == null) {
			mainFragment = new MainFragment();
		}
		// The first fragment is added directly rather than through addOrShowFragment, because
		// currentFragment is still null and there is nothing to hide.
		if (!mainFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_layout, mainFragment).commit();
			currentFragment = mainFragment;
		}
		ImageLoader.getInstance().displayImage(GlobalVariables.user.getImag(),
				iv_me, ImageLoaderUtil.getOptions());
		// moveOldData creates sqlOperate when needed and opens the database, so it must run before
		// getMoreRelationShip, which reads the max id from it.
		moveOldData();
		getMoreRelationShip();
		if (getIntent().getIntExtra("type", 1) == 2) {
			iv_tab.clearAnimation();
			clickTab2Layout();
			STATUS = STATUS_HISTORY_INDEX;
			iv_other.setImageResource(R.drawable.paihangbang2x);
			iv_me.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_me:
			startActivity(new Intent(MainActivity1.this, MyInfoActivity.class));
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.iv_tab:
			// Tapping the tab clears the new-message flag, so neither the delayed thread nor the
			// handler replays the heartbeat.
			GlobalVariables.user.setFirstNeedMoveHeart();
			iv_tab.clearAnimation();
			flag_is_has_new_msg = false;
			// Both branches play the same rotation; only the shown fragment, STATUS and the side
			// buttons differ.
			switch (STATUS) {
			case STATUS_MAIN_INDEX:
				AnimUtils.applyRotation(MainActivity1.this, 0, 90,
						R.drawable.iv_ranking_heart, iv_tab);
				clickTab2Layout();
				STATUS = STATUS_HISTORY_INDEX;
				iv_other.setImageResource(R.drawable.paihangbang2x);
				iv_me.setVisibility(View.INVISIBLE);
				break;
			default:
				AnimUtils.applyRotation(MainActivity1.this, 0, 90,
						R.drawable.iv_ranking_heart, iv_tab);
				clickTab1Layout();
				STATUS = STATUS_MAIN_INDEX;
				iv_me.setVisibility(View.VISIBLE);
				iv_other.setImageResource(R.drawable.iv_main_left_add);
				break;
			}
			break;

		case R.id.iv_other:
			if (STATUS == STATUS_MAIN_INDEX) {
				// Offers add (ModifyActivity with resource 103), search and share; each item
				// closes the shared popup itself.
				MyDialog.showPopuMain(MainActivity1.this, iv_other,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(MainActivity1.this,
										ModifyActivity.class).putExtra(
										"resource", 103));
								MyDialog.popuWindow.dismiss();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(MainActivity1.this,
										SearchActivity.class));
								MyDialog.popuWindow.dismiss();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								MyDialog.popuWindow.dismiss();
								showShare(iv_other);
							}
						});
			} else {
				// On the second tab the same button opens StarActivity instead of the menu.
				startActivity(new Intent(this, StarActivity.class));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 第一个tab页
	 */
	private void clickTab1Layout() {
		if (mainFragment == null) {
			mainFragment = new MainFragment();
		}
		addOrShowFragment(getSupportFragmentManager().beginTransaction(),
				mainFragment);
	}

	/**
	 * 第二个tab页
	 */
	private void clickTab2Layout() {

		// Created lazily on first visit; onEvent for CareLogEntity relies on it staying null until
		// then.
		if (msgFragment == null) {
			msgFragment = new MsgFragment();
		} else {
			msgFragment.onStart();
		}
		addOrShowFragment(getSupportFragmentManager().beginTransaction(),
				msgFragment);
	}

	/**
	 * Commits the given transaction except when fragment is already current, where it returns
	 * early. Example: main showing and msg not yet added → hide main, add msg; switching back →
	 * hide msg, show main, since both are already added.
	 */
	private void addOrShowFragment(FragmentTransaction transaction,
			Fragment fragment) {
		if (currentFragment == fragment)
			return;

		if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
			transaction.hide(currentFragment).add(R.id.content_layout, fragment)
					.commit();
		} else {
			transaction.hide(currentFragment).show(fragment).commit();
		}

		currentFragment = fragment;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Setting the closed flag makes the next scheduled poll return at its first check, ending
		// the loop.
		GlobalVariables.flag_APP_IS_CLOSED = true;
	}

	/** eventbus 回调 方法 刷新头像 */
	public void onEvent(SharedPrefUtils user) {
		// Reloads the avatar from the global user's image path whenever a SharedPrefUtils event is
		// posted.
		ImageLoader.getInstance().displayImage(GlobalVariables.user.getImag(),
				iv_me, ImageLoaderUtil.getOptions());
	}

	/** eventbus 回调 方法 刷新首页 */
	public void onEvent(User user) {
		((MainFragment) mainFragment).reFresh();
	}

	/** eventbus 回调 方法 刷新消息页 */
	public void onEvent(CareLogEntity user) {
		// Before the tab is first opened there is nothing to refresh: it loads when it opens
		if (msgFragment != null)
			((MsgFragment) msgFragment).reFresh(user);
	}

	/**
	 * 分享窗口
	 */
	private void showShare(View view2) {
		// The invite bitmap is built once before the popup opens and is captured by the first
		// item. Each item prepares content through UmShare, posts it with textAndPicShare for the
		// matching platform, then closes the popup.
		final Bitmap bitmap = MyDialog.getShareYaoqing(this);
		MyDialog.showPopuShare(MainActivity1.this, view2,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						UmShare.ShareWeixinCircleIcon(MainActivity1.this,
								bitmap);
						textAndPicShare(SHARE_MEDIA.WEIXIN_CIRCLE);
						MyDialog.popuWindow.dismiss();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						UmShare.ShareWeixinUrl(MainActivity1.this, "记录和传递你的牵挂",
								UmShare.targetUrl, R.drawable.ic_launcher);
						textAndPicShare(SHARE_MEDIA.WEIXIN);
						MyDialog.popuWindow.dismiss();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						UmShare.ShareQQFriendUrl(MainActivity1.this,
								"记录和传递你的牵挂", UmShare.targetUrl,
								R.drawable.ic_launcher);
						textAndPicShare(SHARE_MEDIA.QQ);
						MyDialog.popuWindow.dismiss();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						UmShare.ShareQzon(MainActivity1.this, "牵挂--记录和传递彼此的牵挂",
								"父母、暗恋、伴侣、远方的ta、多年的好友，你会偶尔挂念ta吗？你想收到ta的牵挂吗？",
								R.drawable.ic_launcher);
						textAndPicShare(SHARE_MEDIA.QZONE);
						MyDialog.popuWindow.dismiss();
					}
				});

	}

	/**
	 * Configures the shared controller with the given bitmap as its share media.
	 */
	public void share(final Bitmap bitmap) {
		UmShare.initShare1(this, bitmap);
		Constant.mController.setShareMedia(new UMImage(this, bitmap));
	}

	/**
	 * Posts whatever the shared controller currently holds to one platform; a toast appears when
	 * posting starts, and the controller's own toast is closed on completion whatever the status
	 * code.
	 */
	private void textAndPicShare(final SHARE_MEDIA platform) {
		Constant.mController.postShare(this, platform,
				new SnsPostListener() {
					@Override
					public void onStart() {
						ToastUtils.GT.showShort(
								MainActivity1.this, "开始分享");
					}

					@Override
					public void onComplete(SHARE_MEDIA arg0, int arg1,
							SocializeEntity arg2) {
						Constant.mController.getConfig().closeToast();
					}
				});

	}

	/**
	 * 
	 * 快速退出
	 */
	@Override
	public void onBackPressed() {

		// Two presses within 2000 ms exit. Example: a first press at t=10000 shows the hint and
		// stores 10000; a press at 11500 differs by 1500 and exits, while one at 12500 differs by
		// 2500 and only shows the hint again.
		long secondTime = System.currentTimeMillis();

		/**
		 * 两次按返回键的时间差大于2000毫秒时只提示，否则退出
		 */
		if (secondTime - firstTime > 2000) {
			ToastUtils.GT.showShort(this, "再按一次退出程序... ");
			firstTime = secondTime;
		} else {
			try {
				// The flag is set before anything that might throw, so polling stops even if
				// closing the database fails; any exception skips the remaining resets and
				// finish().
				GlobalVariables.flag_APP_IS_CLOSED = true;
				GlobalVariables.sqlOperate.closeDB();
				MobclickAgent.onKillProcess(MainActivity1.this);
				GlobalVariables.db = null;
				// Global database handles are cleared, so later code must recreate sqlOperate, as
				// moveOldData does.
				GlobalVariables.sqlOperate = null;
				GlobalVariables.takePhoto = 0;
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts one heartbeat round on the tab button; called when the poll first sees new messages
	 * and when the five-second handler fires.
	 */
	public void HeartMove() {
		playHeartbeatAnimation(iv_tab);
	}

	/**
	 * Start and end scales for the next beat; each beat swaps every pair between 1.0 and 1.1, so
	 * beats alternate growing and shrinking. num counts beats in the current round.
	 */
	float fx = 1.0f;
	float tx = 1.1f;

	float fy = 1.0f;
	float ty = 1.1f;
	int num = 0;

	/**
	 * 心跳动画
	 */
	private void playHeartbeatAnimation(final ImageView imageView) {
		// Each beat is built from the current field values before they are flipped. Example: the
		// first beat scales 1.0→1.1, the second 1.1→1.0, then 1.0→1.1 and 1.1→1.0; when the fourth
		// ends num is 4, the fields reset and a thread waits 5000 ms before asking handler for
		// another round.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(new ScaleAnimation(fx, tx, fy, ty,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f));

		++num;

		if (fx == 1.0f)
			fx = 1.1f;
		else
			fx = 1.0f;

		if (tx == 1.0f)
			tx = 1.1f;
		else
			tx = 1.0f;

		if (fy == 1.0f)
			fy = 1.1f;
		else
			fy = 1.0f;

		if (ty == 1.0f)
			ty = 1.1f;
		else
			ty = 1.0f;

		animationSet.setRepeatCount(Animation.INFINITE); // 动画重复播放次数，设置为无限次
		animationSet.setDuration(400);
		animationSet.setInterpolator(new AccelerateInterpolator());
		// fillAfter keeps the last frame, so a round that ends on the 1.1→1.0 beat leaves the icon
		// at normal size.
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// num was already incremented for the beat that just ended, so each round has four
				// beats.
				if (num < 4) {
					playHeartbeatAnimation(imageView);
				} else {
					fx = 1.0f;
					tx = 1.1f;

					fy = 1.0f;
					ty = 1.1f;
					num = 0;
					new Thread() {
						public void run() {
							try {
								// The flag is checked here before sleeping and again in handler
								// afterwards, so tapping the tab during the wait cancels the next
								// round.
								if (flag_is_has_new_msg) {
									sleep(5000);
									handler.sendEmptyMessage(0);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		});
		imageView.startAnimation(animationSet);
	}

	/**
	 * Created on the main thread with the activity, so HeartMove runs on the UI thread even though
	 * the message comes from a background thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (flag_is_has_new_msg) {
				HeartMove();
			}
		}
	};
	/**
	 * Bound to the main looper so that posted work always runs on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Saves the fetched stars off the UI thread, then hides the loading dialog and reloads the
	 * global relationship list on the UI thread. It reads the relationShip field, so it must run
	 * only after getMoreRelationShip has set it with non-null stars.
	 */
	public class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			GlobalVariables.sqlOperate.addRelationShip(relationShip.getStars());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			LoadingDialog.hidDg();
			GlobalVariables.relationShip = GlobalVariables.sqlOperate
					.relationShip();
		}
	}

	/**
	 * Uploads legacy local records and replaces them with the server's copies; when findOldData
	 * gives null or an empty list, no request is made.
	 */
	private void moveOldData() {
		if (GlobalVariables.sqlOperate == null) {
			GlobalVariables.sqlOperate = BeanFactory.getImpl(SQLOperate.class);
		}
		// The database is opened on every call, including retries started from the failure dialog.
		GlobalVariables.sqlOperate.openDB(getApplicationContext());
		List<User> userList = GlobalVariables.sqlOperate.findOldData();
		if (userList != null && userList.size() != 0) {
			LoadingDialog.wait(MainActivity1.this, "正在迁移数据");
			Header headers[] = new BasicHeader[] { new BasicHeader(
					"Content-Type", "application/json;charset=utf-8") };
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("sessionid", GlobalVariables.user.getSessionid());
				JSONArray array = new JSONArray();
				for (int i = 0; i < userList.size(); ++i) {
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("count", userList.get(i).getCount());
					jsonObject2.put("birthday", userList.get(i).getBirthday());
					// relationname is filled from the record's getIcon value.
					jsonObject2.put("relationname", userList.get(i).getIcon());
					jsonObject2.put("name", userList.get(i).getName());
					jsonObject2.put("createtime", userList.get(i)
							.getCreatetime());
					array.put(jsonObject2);
				}
				jsonObject.put("touches", array);
				Logger.i("tag", jsonObject.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpEntity entity = null;
			try {
				entity = new StringEntity(jsonObject.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			GlobalVariables.httpClient.post(MainActivity1.this,
					"http://203.0.113.1:8127/touch/add/old", headers, entity, null,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// The dialog lets the user retry, which runs moveOldData from the
							// start, or discard, which turns off the old-data flag and deletes
							// local old records without uploading them.
							ToastUtils.GT
									.showShort(
											MainActivity1.this,
											"当前无网络或者网络不给力，请检查网络或稍候再试");
							MyDialog.showOldData(MainActivity1.this,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											MyDialog.dialogBuilder.cancel();
											moveOldData();
										}
									}, new OnClickListener() {
										@Override
										public void onClick(View v) {
											GlobalVariables.user
													.setNeedAddOld(false);
											GlobalVariables.sqlOperate
													.clearOldData();
											MyDialog.dialogBuilder.cancel();
										}
									});
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// onFinish runs after both success and failure, so the loading dialog
							// is hidden either way.
							LoadingDialog.hidDg();
						}

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							if (arg2 != null) {
								String content = new String(arg2);
								Logger.i("tag", "content=" + content);
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(content);
									UserEntity personalInformation = new Gson()
											.fromJson(jsonObject.toString(),
													UserEntity.class);
									// An error code of -1 shows the server message and leaves the
									// local old records in place.
									if (personalInformation.getError_code() == -1) {
										ToastUtils.GT.showShort(
												MainActivity1.this,
												personalInformation.getMessage());
									} else {
										// Any other code clears the old records whether or not
										// touches came back; returned touches are saved first.
										if (personalInformation.getDatas() != null
												&& personalInformation.getDatas()
														.getTouches() != null) {

											for (int i = 0; i < personalInformation
													.getDatas().getTouches()
													.size(); ++i) {
												GlobalVariables.sqlOperate
														.add(personalInformation
																.getDatas()
																.getTouches()
																.get(i));
											}
											GlobalVariables.sqlOperate
													.clearOldData();
										} else {
											GlobalVariables.sqlOperate
													.clearOldData();
										}
										// A returned role refreshes the global user's care count,
										// notify setting, birthday, care id and nickname.
										if (personalInformation.getDatas() != null
												&& personalInformation.getDatas()
														.getRole() != null) {
											GlobalVariables.user
													.setCareCount(personalInformation
															.getDatas()
															.getRole()
															.getTouchmecount());
											GlobalVariables.user
													.setNotify(personalInformation
															.getDatas()
															.getRole()
															.getIsnotify());
											GlobalVariables.user
													.setBirthday(personalInformation
															.getDatas()
															.getRole()
															.getBirthday());
											GlobalVariables.user
													.setCareId(personalInformation
															.getDatas()
															.getRole()
															.getSelfid());
											GlobalVariables.user
													.setNickName(personalInformation
															.getDatas()
															.getRole()
															.getName());

										} else {
											jsonObject.has("error_code");
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}

	/**
	 * Requests relationships above the highest locally stored id, with maxid sent as 0. Failures
	 * are ignored and nothing here retries the request.
	 */
	private void getMoreRelationShip() {
		/** 根据本地存储的最大id去获取数据 */
		int maxId = GlobalVariables.sqlOperate
				.findMaxId(getApplicationContext());
		Header headers[] = new BasicHeader[] { new BasicHeader("Content-Type",
				"application/json;charset=utf-8") };
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("minid", maxId);
			jsonObject.put("maxid", 0);
			jsonObject.put("sessionid", GlobalVariables.user.getSessionid());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpEntity entity = null;
		try {
			entity = new StringEntity(jsonObject.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GlobalVariables.httpClient.post(MainActivity1.this,
				"http://203.0.113.1:8127/relationship/sequence", headers, entity, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {

					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (arg2 != null) {
							String content = new String(arg2);
							Logger.i("LoginActivty", "content=" + content);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(content);
								// Responses without datas, or with null stars, are dropped without
								// touching the database.
								if (jsonObject.has("datas")) {
									relationShip = new Gson().fromJson(
											jsonObject.getJSONObject("datas")
													.toString(),
											RelationShip.class);
									if (relationShip != null
											&& relationShip.getStars() != null) {
										// Saving runs in MyAsyncTask, which reads the relationShip
										// field set just above.
										MyAsyncTask myAsyncTask = new MyAsyncTask();
										myAsyncTask.execute();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
	}

	/**
	 * mainFragment is always created in initTab, so it is non-null once onCreate has run.
	 */
	public void refreshData() {
		((MainFragment) mainFragment).getData();
	}

	private void showSuperToast() {
		// Posting through mHandler makes sure the toast is built on the main thread, whichever
		// thread calls this.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				SuperToast
						.create(getApplicationContext(), 2,
								"哈哈哈").setTag("哈哈哈")
						.setOnClickListener(new SuperToast.OnClickListener() {

							@Override
							public void onClick(SuperToast view) {
								try {
									UMessage msg = view
											.getTag(UMessage.class);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).setOnDismissListener(new SuperToast.OnDismissListener() {
							@Override
							public void onDismiss(SuperToast view) {
								UMessage msg = view
										.getTag(UMessage.class);

							}
						}).show(); // 显示
			}
		});
	}

	/**
	 * Receives the delayed message from each poll's timer thread and starts the next poll on the
	 * main thread.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getIsHasNewMsg();
		}
	};

	/**
	 * Polls the server for unread messages. Every outcome (network failure, missing body, bad
	 * JSON, missing isnew or a valid answer) schedules another call 3000 ms later through
	 * handler2, so the loop ends only at the check above once flag_APP_IS_CLOSED is true.
	 */
	private void getIsHasNewMsg() {
		if (GlobalVariables.flag_APP_IS_CLOSED)
			return;
		Logger.i("TAG", "循环");
		Header headers[] = new BasicHeader[] { new BasicHeader("Content-Type",
				"application/json;charset=utf-8") };
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", GlobalVariables.user.getId());
			jsonObject.put("sessionid", GlobalVariables.user.getSessionid());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpEntity entity = null;
		try {
			entity = new StringEntity(jsonObject.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GlobalVariables.httpClient.post(MainActivity1.this,
				"http://203.0.113.1:8127/new/is", headers, entity, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						new Thread() {
							@Override
							public void run() {
								try {
									sleep(3000);
									handler2.sendEmptyMessage(0);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (arg2 != null) {
							String content = new String(arg2);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(content);
								if (jsonObject.has("isnew")) {
									// While the flag is already set the answer is not read, so the
									// heartbeat is not restarted on every poll; only a tap on the
									// tab clears the flag.
									if (flag_is_has_new_msg) {

										new Thread() {
											@Override
											public void run() {
												try {
													sleep(3000);
													handler2.sendEmptyMessage(0);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
										}.start();
									} else {
										flag_is_has_new_msg = jsonObject
												.getBoolean("isnew");
										// A change from false to true starts the heartbeat at
										// once; later rounds come from its own five-second timer.
										if (flag_is_has_new_msg) {

											HeartMove();
											new Thread() {
												@Override
												public void run() {
													try {
														sleep(3000);
														handler2.sendEmptyMessage(0);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
												}
											}.start();
										} else {

											new Thread() {
												@Override
												public void run() {
													try {
														sleep(3000);
														handler2.sendEmptyMessage(0);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
												}
											}.start();
										}

									}
								} else {

									new Thread() {
										@Override
										public void run() {
											try {
												sleep(3000);
												handler2.sendEmptyMessage(0);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}.start();
								}
							} catch (JSONException e) {
								e.printStackTrace();

								new Thread() {
									@Override
									public void run() {
										try {
											sleep(3000);
											handler2.sendEmptyMessage(0);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}.start();
							}
						} else {

							new Thread() {
								@Override
								public void run() {
									try {
										sleep(3000);
										handler2.sendEmptyMessage(0);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}.start();
						}
					}
				});
	}
}
