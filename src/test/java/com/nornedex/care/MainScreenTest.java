/*
 * Runs the main screen, MainActivity1, against the replacement server through the base class's
 * launcher flow. The tests cover loading and storing the list and a refused load with its retry,
 * and the heart button with the counts it posts on EventBus. They also cover moving legacy rows
 * into the care table, including the retry-or-skip dialog, star sync with the animation for an
 * incoming care, and leaving with a double back. Most tests change server data and then relaunch
 * so the screen reloads it. The test object joins EventBus only where counts are read, and is
 * unregistered after every test.
 */
package com.nornedex.care;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornedex.care.activity.GuidActivity;
import com.nornedex.care.activity.LoginActivity;
import com.nornedex.care.activity.MainActivity1;
import com.nornedex.care.entity.CountEntity;
import com.nornedex.care.entity.User;
import com.nornedex.care.variable.GlobalVariables;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 5, 13, 14 and 17: the main screen. */
public class MainScreenTest extends AppTestBase {

	/**
	 * Set by onEvent when the app posts a CountEntity; waitUntil polls it.
	 */
	private CountEntity posted;

	@After
	public void unregister() {
		// The default bus outlives the test, so the test object must leave it before the next test
		// runs.
		EventBus.getDefault().unregister(this);
	}

	/** EventBus delivers the counts of a care here. */
	public void onEvent(CountEntity count) {
		posted = count;
	}

	@Test
	public void mainListShowsAndStoresThePeopleFromTheServer() throws Exception {
		MainActivity1 main = signIn("ta4main");
		// A fresh account has no one yet, so the empty-list hint shows.
		waitUntil("the no-one-yet hint", () -> main.findViewById(R.id.tv_no_data_info).getVisibility() == View.VISIBLE);
		String session = GlobalVariables.user.getSessionid();
		// a refused load says why and offers the retry
		GlobalVariables.user.setSessionid("ta-no-such-session");
		launch();
		MainActivity1 refused = next(MainActivity1.class);
		waitUntil("the retry", () -> refused.findViewById(R.id.view_failure).getVisibility() == View.VISIBLE);
		assertEquals("redis session 未找到", lastToast());
		// The real session is restored before the later server calls and relaunches.
		GlobalVariables.user.setSessionid(session);
		// The nickname changed on the server should reach GlobalVariables.user after the reload,
		// as the last assert checks.
		request("/role/update", "sessionid", session, "name", "小明");
		request("/touch/add", "sessionid", session, "name", "老妈", "relationid", 2, "birthday", "1960-05-01", "touchselfid", "ta4mom");
		ListView list = reopen();
		assertEquals("老妈", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		List<User> stored = GlobalVariables.sqlOperate.find();
		assertEquals(1, stored.size());
		assertEquals(2, stored.get(0).getRelationid());
		// A date-only birthday is stored with a midnight time appended.
		assertEquals("1960-05-01 00:00:00", stored.get(0).getBirthday());
		assertEquals("ta4mom", stored.get(0).getTouchselfid());
		assertEquals("小明", GlobalVariables.user.getNickName());
	}

	@Test
	public void heartSendsACareAndStoresItsCounts() throws Exception {
		signIn("ta5care");
		request("/touch/add", "sessionid", GlobalVariables.user.getSessionid(), "name", "阿福", "relationid", 8);
		ListView list = reopen();
		// Registered just before the heart is tapped, so onEvent catches the counts that tap
		// posts.
		EventBus.getDefault().register(this);
		list.getChildAt(0).findViewById(R.id.iv_care_btn).performClick();
		waitUntil("the care's counts", () -> posted != null);
		// A first care makes both the total and the day count 1, and the same values are stored
		// locally.
		assertEquals(1, posted.getCount());
		assertEquals(1, posted.getDaycount());
		User stored = GlobalVariables.sqlOperate.find().get(0);
		assertEquals(1, stored.getCount());
		assertEquals(1, stored.getDaycount());
	}

	@Test
	public void oldDataMovesIntoCare() {
		// The legacy rows exist before the app starts, so the first main screen finds them.
		legacyDatabase(new Object[] { "旺财", 2015, 3, 7, "宠物", 5 }, new Object[] { "奶奶", 1940, 12, 25, "长辈", 30 });
		signIn("ta13mv");
		// The move goes through the server, so it is awaited rather than checked at once.
		waitUntil("the old rows moved", () -> GlobalVariables.sqlOperate.find().size() == 2);
		assertTrue(GlobalVariables.sqlOperate.findOldData().isEmpty());
		for (User moved : GlobalVariables.sqlOperate.find()) {
			boolean pet = "旺财".equals(moved.getName());
			// Legacy 宠物 becomes relationid 10 and 长辈 becomes 7; each count carries the legacy
			// caretime.
			assertEquals(pet ? 10 : 7, moved.getRelationid());
			assertEquals(pet ? 5 : 30, moved.getCount());
			assertEquals(pet ? "2015-03-07 00:00:00" : "1940-12-25 00:00:00", moved.getBirthday());
		}
	}

	@Test
	public void failedMoveOffersRetryThenSkip() {
		legacyDatabase(new Object[] { "旺财", 2015, 3, 7, "宠物", 5 });
		launch();
		click(next(LoginActivity.class), R.id.ll_login_QQ);
		GuidActivity guid = next(GuidActivity.class);
		click(guid, R.id.tv_submit);
		((EditText) guid.findViewById(R.id.et_care_id)).setText("ta13nf");
		click(guid, R.id.tv_submit);
		// Waits until the main screen's start is queued but not yet run, so the proxy change below
		// applies to all of its requests.
		waitUntil("the main screen's start", () -> shadowOf(app).peekNextStartedActivity() != null);
		// A proxy at port 1 on this host makes every request fail to connect.
		GlobalVariables.httpClient.setProxy("127.0.0.1", 1); // the network is gone
		next(MainActivity1.class);
		Dialog first = oldDataDialog(null);
		assertEquals("当前无网络或者网络不给力，请检查网络或稍候再试", lastToast());
		// Retrying fails the same way, so a second dialog replaces the first.
		first.findViewById(R.id.tv_redo).performClick();
		Dialog second = oldDataDialog(first);
		assertFalse(first.isShowing());
		// tv_certain skips the move: the legacy rows are dropped without being added, and
		// needaddold is set to false.
		second.findViewById(R.id.tv_certain).performClick();
		assertFalse(second.isShowing());
		assertTrue(GlobalVariables.sqlOperate.findOldData().isEmpty());
		assertTrue(GlobalVariables.sqlOperate.find().isEmpty());
		assertFalse(app.getSharedPreferences("user", 0).getBoolean("needaddold", true));
	}

	@Test
	public void newStarsSyncAndSomeonesCareBeatsTheHeart() throws Exception {
		// The fan and the star exist before this user signs in, so the star is new to this device
		// and has to arrive by sync.
		String fan = otherSession("ta14fan", "粉丝");
		int star = request("/relationship/add", "sessionid", fan, "name", "星ta14", "birthday", "1980-01-01", "isstar", 1)
				.getAsJsonObject("datas").get("id").getAsInt();
		MainActivity1 main = signIn("ta14me");
		waitUntil("the new star", () -> GlobalVariables.relationShip != null && GlobalVariables.relationShip.containsKey(star));
		assertEquals("星ta14", GlobalVariables.sqlOperate.findRelationShip(star));
		ImageView tab = (ImageView) main.findViewById(R.id.iv_tab);
		assertNull(tab.getAnimation());
		// The fan adds this user by care ID and then clicks that care; the main screen reacts by
		// animating the tab.
		int touch = request("/touch/add", "sessionid", fan, "name", "我", "relationid", 8, "touchselfid", "ta14me")
				.getAsJsonObject("datas").getAsJsonObject("touch").get("id").getAsInt();
		request("/touch/click", "sessionid", fan, "id", touch);
		waitUntil("the heart beat", () -> tab.getAnimation() != null);
	}

	@Test
	public void doubleBackClosesTheDatabaseAndLeaves() {
		MainActivity1 main = signIn("ta17back");
		SQLiteDatabase db = GlobalVariables.db;
		// The first back press only warns, leaving the activity and database open.
		main.onBackPressed();
		assertEquals("再按一次退出程序... ", lastToast());
		assertFalse(main.isFinishing());
		assertTrue(db.isOpen());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// GlobalVariables.db is cleared at once, but the old connection is only closed later, so
		// it is awaited below.
		assertNull(GlobalVariables.db);
		waitUntil("the database to close after the sync that may still use it", () -> !db.isOpen());
	}

	/** The app started again from the launcher; its main list once it shows one person. */
	private ListView reopen() {
		launch();
		ListView list = (ListView) next(MainActivity1.class).findViewById(R.id.lv);
		waitUntil("the main list", () -> list.getChildCount() == 1);
		return list;
	}

	/** Waits for the old-data dialog (another than the one given) to show. */
	private static Dialog oldDataDialog(Dialog shown) {
		// Needs a dialog other than the one given that is showing and contains tv_redo, which
		// singles out the old-data dialog among other dialogs.
		waitUntil("the old-data dialog", () -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_redo) != null);
		return ShadowDialog.getLatestDialog();
	}

}
