/*
 * Splash screen that prepares app-wide state while a two-second fade-in plays, then routes by the
 * stored user's ids. init opens the shared database through GlobalVariables.sqlOperate and sets up
 * Umeng analytics and push. It also starts a thread that polls every 500 ms, first for the push
 * registration id and then for a successful alias registration with the user's open id. Alongside
 * this, an AsyncTask either imports the star relationships from an assets JSON file or reloads
 * them, and stores them in GlobalVariables.relationShip. When the animation ends, the user is sent
 * to login, the guide or the main screen, and this activity finishes.
 */
package com.nornedex.care.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.nornedex.care.R;
import com.nornedex.care.engine.BeanFactory;
import com.nornedex.care.engine.SQLOperate;
import com.nornedex.care.entity.RelationShip;
import com.nornedex.care.service.MyPushIntentService;
import com.nornedex.care.utils.Logger;
import com.nornedex.care.utils.Tools;
import com.nornedex.care.variable.GlobalVariables;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.proguard.k;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements Animation.AnimationListener {

	private ImageView iv;
	private String TAG = "WelcomeActivity";

	@Override
	protected void setLayout() {
		setName("WelcomeActivity");
		setContentView(R.layout.activity_welcome);
	}

	@Override
	protected void findView() {
		iv = (ImageView) findViewById(R.id.iv);
	}

	@Override
	protected void setClick() {
	}

	@Override
	protected void init() {
		// The database helper is created only once and shared through GlobalVariables, but openDB
		// is called on every init.
		if (GlobalVariables.sqlOperate == null)
			GlobalVariables.sqlOperate = BeanFactory.getImpl(SQLOperate.class);
		GlobalVariables.sqlOperate.openDB(getApplicationContext());

		// Umeng analytics
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.setSessionContinueMillis(30000);

		final PushAgent mPushAgent = PushAgent.getInstance(WelcomeActivity.this);
		// 默认开启应用的其他消息推送
		mPushAgent.enable();
		Logger.i(TAG, "mPushAgent.enable()=" + mPushAgent.isEnabled());
		mPushAgent.setMergeNotificaiton(false);
		GlobalVariables.device_token = UmengRegistrar.getRegistrationId(WelcomeActivity.this);
		Logger.i(TAG, "GlobalVariables.device_token=" + GlobalVariables.device_token);

		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
		mPushAgent.setNoDisturbMode(0, 0, 0, 0);
		// Runs off the main thread because both loops block with sleep(500) until they succeed;
		// neither loop has a retry limit, so the thread runs until a registration id appears and
		// the alias is accepted, or until an exception ends it.
		new Thread() {
			@Override
			public void run() {
				try {
					GlobalVariables.device_token = UmengRegistrar.getRegistrationId(getApplicationContext());
					while (Tools.isNull(GlobalVariables.device_token)) {
						GlobalVariables.device_token = UmengRegistrar.getRegistrationId(getApplicationContext());
						Logger.i("fwr", "GlobalVariables.device_token=" + GlobalVariables.device_token);
						sleep(500);
					}
					// Registers the user's open id as an alias of type care; addAlias is retried
					// every 500 ms until it returns true.
					boolean addAli = mPushAgent.addAlias(GlobalVariables.user.getOpenId(), "care");
					while (!addAli) {
						sleep(500);
						addAli = mPushAgent.addAlias(GlobalVariables.user.getOpenId(), "care");
						Logger.i("fwr", addAli + "   " + GlobalVariables.user.getOpenId());
					}
				} catch (k.e e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		// 设置动画时间事件
		AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
		animation.setDuration(2000);
		animation.setAnimationListener(this);
		iv.startAnimation(animation);
		MyAsyncTask task = new MyAsyncTask();
		task.execute();
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Routing order: an empty open id goes to login, an empty care id goes to the guide, and
		// anything else goes to the main screen. Each branch finishes this activity, so Back does
		// not return to the splash.
		if ("".equals(GlobalVariables.user.getOpenId())) {
			Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else if ("".equals(GlobalVariables.user.getCareId())) {
			Intent intent = new Intent(WelcomeActivity.this, GuidActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(WelcomeActivity.this, MainActivity1.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	public class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The user's relationship flag decides whether the assets data still has to be
			// imported. It is set true only after the stars were written, so a JSON error leaves
			// it false and the import runs again the next time this task runs.
			if (!GlobalVariables.user.getRelationShip()) {
				try {
					JSONObject jo = new JSONObject(Tools.getFromAssets(WelcomeActivity.this));
					Gson gson = new Gson();
					RelationShip gsonRelationShip = gson.fromJson(jo.getJSONObject("datas").toString(),
							RelationShip.class);
					GlobalVariables.sqlOperate.addRelationShip(gsonRelationShip.getStars());
					GlobalVariables.relationShip = GlobalVariables.sqlOperate.relationShip();
					GlobalVariables.user.setRelationShip(true);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Already imported: the relationships are only reloaded from the database into the
				// global.
				GlobalVariables.relationShip = GlobalVariables.sqlOperate.relationShip();
			}
			return null;
		}
	}
}
