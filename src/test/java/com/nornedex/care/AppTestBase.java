package com.nornedex.care;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.nornedex.care.activity.GuidActivity;
import com.nornedex.care.activity.LoginActivity;
import com.nornedex.care.activity.MainActivity1;
import com.nornedex.care.variable.GlobalVariables;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import replacement.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app as its host does, with the replacement server behind the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ApiServer server;
	protected Application app;
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

	@Before
	public void startServer() {
		server = ApiServer.start(Integer.getInteger("http.proxyPort"));
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void closeApp() {
		GlobalVariables.flag_APP_IS_CLOSED = true;
		GlobalVariables.httpClient.cancelAllRequests(true);
		if (GlobalVariables.db != null) GlobalVariables.db.close();
		GlobalVariables.db = null;
		GlobalVariables.relationShip = null;
	}

	/** Idles the main looper, where loopj answers, until the condition holds. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The manifest's launcher activity, as the host starts it. */
	protected Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	protected Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			controllers.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the app to start the given activity, then starts it as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> type) {
		Intent[] started = new Intent[1];
		waitUntil(type.getSimpleName(), () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
				&& started[0].getComponent().getClassName().equals(type.getName()));
		return (T) start(started[0]);
	}

	/** Ends a finished activity's life, as the system does once it leaves the screen. */
	protected void destroy(Activity activity) {
		controllers.get(activity).pause().stop().destroy();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("view " + id, view);
		view.performClick();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Makes care.db an earlier version's (version 1): the legacy user table with rows {name, year, month, day, relationship, caretime}. */
	protected void legacyDatabase(Object[]... rows) {
		File file = app.getDatabasePath("care.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("create table user (_id integer primary key autoincrement, name text, year integer, month integer, day integer, relationship text, caretime integer)");
		for (Object[] row : rows) {
			db.execSQL("insert into user (name, year, month, day, relationship, caretime) values (?, ?, ?, ?, ?, ?)", row);
		}
		db.setVersion(1);
		db.close();
	}

	/** Start, sign-in and, with a care ID, its setup, from the launcher: the main screen. */
	protected MainActivity1 signIn(String careId) {
		launch();
		LoginActivity login = next(LoginActivity.class);
		click(login, R.id.ll_login_QQ);
		GuidActivity guid = next(GuidActivity.class);
		click(guid, R.id.tv_submit);
		((EditText) guid.findViewById(R.id.et_care_id)).setText(careId);
		click(guid, R.id.tv_submit);
		MainActivity1 main = next(MainActivity1.class);
		assertEquals(careId, GlobalVariables.user.getCareId());
		return main;
	}

	/** Asks the replacement server straight, as another device would; a null body is a GET. */
	protected static String send(String path, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("http.proxyPort")
					+ path).openConnection(Proxy.NO_PROXY);
			if (body != null) {
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** {@link #send} with a JSON body of these keys and values. */
	protected static JsonObject request(String path, Object... keysAndValues) {
		JsonObject body = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.add((String) keysAndValues[i], new Gson().toJsonTree(keysAndValues[i + 1]));
		}
		return JsonParser.parseString(send(path, body.toString())).getAsJsonObject();
	}

	/** Another user, signed in on another device: its session. */
	protected static String otherSession(String openid, String name) {
		return request("/role/login", "openid", openid, "name", name, "icon", "").getAsJsonObject("datas").get("sessionid")
				.getAsString();
	}

	/** Another user, signed up on another device, who takes this care ID: its session. */
	protected static String signUpOther(String careId, String name) {
		String session = otherSession("other-" + careId, name);
		request("/role/create", "sessionid", session, "selfid", careId);
		return session;
	}
}
