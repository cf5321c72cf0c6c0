/*
 * Sets up process-wide state once at startup and wires push-message handling. onCreate fills the
 * shared GlobalVariables fields (user preferences, one HTTP client, the SQL operator) and
 * configures the image loader before registering the push handlers. Incoming notification messages
 * refresh MainActivity1's data and show a clickable SuperToast. Taps on a notification or on that
 * toast open MainActivity1 with an int extra "type": 2 when the message's "type" extra is "2",
 * otherwise 1.
 */
package com.nornedex.care;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nornedex.care.activity.MainActivity1;
import com.nornedex.care.engine.BeanFactory;
import com.nornedex.care.engine.SQLOperate;
import com.nornedex.care.utils.Logger;
import com.nornedex.care.utils.SharedPrefUtils;
import com.nornedex.care.variable.GlobalVariables;
import com.nornedex.care.widgets.SuperToast;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.IOException;

public class GlobalApplication extends Application {

	private String TAG = "GlobalApplication";
	/**
	 * Bound to the main looper so that toast work posted from push callbacks runs on the UI
	 * thread.
	 */
	private  Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity's onCreate, so activities can read
		// GlobalVariables.user without checking for null.
		GlobalVariables.user = new SharedPrefUtils(getApplicationContext());

		GlobalVariables.httpClient = new AsyncHttpClient();
		// The timeout is in milliseconds, so each request gets 10 seconds.
		GlobalVariables.httpClient.setTimeout(10000);
		// http.proxyHost/http.proxyPort, when set, point the API's fixed addresses at another server
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null)
			GlobalVariables.httpClient.setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		initImageLoader();
		// The implementation is looked up by its interface through BeanFactory and shared through
		// GlobalVariables.
		GlobalVariables.sqlOperate = BeanFactory.getImpl(SQLOperate.class);
		// The push handlers are registered after the rest of the global setup.
		dealHandler();
	}

	private void initImageLoader() {
		// StorageUtils picks the app's cache directory, on external storage when it is available
		// and on internal storage otherwise.
		File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
		// At most 50 Mb and 1000 files; if it can't be opened, the builder makes its own cache with the same limits
		DiskCache diskCache = null;
		try {
			// Each cached file is named by the hash code of its image URI. No reserve directory is
			// given.
			diskCache = new LruDiscCache(cacheDir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 1000);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 获取到缓存的目录地址
		@SuppressWarnings("deprecation")
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				// max width, max height，即保存的每个缓存文件的最大长宽
				.diskCacheExtraOptions(480, 800, null)
				// 设置缓存的详细信息
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
				.diskCache(diskCache)// 自定义缓存目录
				.diskCacheSize(50 * 1024 * 1024)
				// 50 Mb sd卡(本地)缓存的最大值
				.diskCacheFileCount(1000)
				// 可以缓存的文件数量
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(
						new BaseImageDownloader(getApplicationContext()))
				.imageDecoder(new BaseImageDecoder(true))
				.defaultDisplayImageOptions(
						DisplayImageOptions.createSimple())
							.writeDebugLogs()
						.build();
		// ImageLoader is a singleton, so this configuration applies app-wide. It must be
		// initialised before any display call.
		ImageLoader.getInstance().init(config);
	}
	private void dealHandler(){
		//初始化友盟推送
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithNotificationMessage(Context context, UMessage msg) {
				// The default handling shows the system notification. The data refresh and the
				// in-app toast follow it.
				super.dealWithNotificationMessage(context, msg);
				// Relies on MainActivity1.instance having been set, that is, on that activity
				// having been created in this process.
				MainActivity1.instance.refreshData();
				showSuperToast(msg);
			}

			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				// The logging and the click statistic are posted to the main looper so they run on
				// the UI thread.
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Logger.i("fwrr", msg.toString());
						// 对自定义消息的处理方式，点击或者忽略
						boolean isClickOrDismissed = true;
						if (isClickOrDismissed) {
							// 自定义消息的点击统计
							UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						} else {
							// 自定义消息的忽略统计
							UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
						}

					}
				});
			}
		};
		// Replaces the SDK's default message handling with the handler above.
		PushAgent.getInstance(getApplicationContext()).setMessageHandler(messageHandler);
		// 设置noti点击的处理方式
		UmengNotificationClickHandler handler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				// Only the exact string "2" selects type 2. Any other value, or a missing key,
				// gives type 1.
				if ("2".equals(msg.extra.get("type"))) {
					Intent intent = new Intent(getApplicationContext(),
							MainActivity1.class);
					intent.putExtra("type", 2);
					// NEW_TASK is required because the start is made from the application context,
					// not from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							MainActivity1.class);
					intent.putExtra("type", 1);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
			@Override
			public void launchApp(Context context, UMessage msg) {
				// The SDK's default launch runs first, then MainActivity1 is started with the same
				// type rule as dealWithCustomAction.
				super.launchApp(context, msg);
				if ("2".equals(msg.extra.get("type"))) {
					Intent intent = new Intent(getApplicationContext(),
							MainActivity1.class);
					intent.putExtra("type", 2);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							MainActivity1.class);
					intent.putExtra("type", 1);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		};
		PushAgent.getInstance(getApplicationContext()).setNotificationClickHandler(handler);
	}

	/**
	 * 弹出
	 * @param msg
	 */
	private void showSuperToast(UMessage msg){
		// Copied into final locals so that the posted Runnable and the listeners can read them.
		final int messageId = msg.builder_id;
		final UMessage message = msg;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The message's builder_id is passed as the toast's id. The message itself is
				// stored as the tag so the click listener can recover it.
				SuperToast.create(getApplicationContext(), messageId, message.text)
						.setTag(message)
						.setOnClickListener(new SuperToast.OnClickListener() {

							@Override
							public void onClick(SuperToast superToast) {
								try {
									UMessage msg = superToast.getTag(UMessage.class);
									if(msg!=null) {
										Intent intent = getActivityIntent(msg);
										// CLEAR_TASK together with NEW_TASK clears the target
										// task, so MainActivity1 starts as its only activity.
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
										if(intent!=null) {
											superToast.getContext().startActivity(intent);
										}
										// Removes the local notification for this message once the
										// toast has been tapped.
										PushAgent.getInstance(getApplicationContext()).deleteLocalNotification(message.msg_id);
									}
								}catch(Exception e){
									// A failure anywhere in the click path is logged rather than
									// propagated out of the listener.
									e.printStackTrace();
									Logger.e(TAG,e.toString());
								}
							}
						})
						.setOnDismissListener(new SuperToast.OnDismissListener() {
							@Override
							public void onDismiss(SuperToast superToast) {
								UMessage msg = superToast.getTag(UMessage.class);
							}
						})
						.show();
			}
		});
	}
	/**
	 * Builds the same MainActivity1 intent that the notification handlers use: type 2 when the
	 * "type" extra equals "2", otherwise type 1. It returns null only for a null message.
	 */
	public Intent getActivityIntent(UMessage msg){
		Intent intent = null;
		if(msg == null){
			return intent;
		}
		if ("2".equals(msg.extra.get("type"))) {
			intent = new Intent(getApplicationContext(),
					MainActivity1.class);
			intent.putExtra("type", 2);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			intent = new Intent(getApplicationContext(),
					MainActivity1.class);
			intent.putExtra("type", 1);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

}
