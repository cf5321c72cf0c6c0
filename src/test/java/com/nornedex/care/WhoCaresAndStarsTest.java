/*
 * Exercises the who-cares-about-me message list, adding and caring about stars, the star ranking
 * with its fans, birthday arithmetic, malformed replies and an unknown session. Tests create their
 * data by calling the API directly as other users, then open the pages and read rows straight from
 * the list adapters through the helpers at the end. Lists load ten rows a page, so counts of 11 or
 * 12 are used to force a second page. Account and star names carry per-test prefixes such as
 * tbwho6, because data added by one test stays visible to the others.
 */
package com.nornedex.care;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornedex.care.activity.AddFamousActivity;
import com.nornedex.care.activity.MainActivity1;
import com.nornedex.care.activity.ModifyActivity;
import com.nornedex.care.activity.MyInfoActivity;
import com.nornedex.care.activity.SearchActivity;
import com.nornedex.care.activity.StarActivity;
import com.nornedex.care.activity.StarDetailActivity;
import com.nornedex.care.activity.WhoCareMeActivity;
import com.nornedex.care.entity.User;
import com.nornedex.care.fragment.MsgFragment;
import com.nornedex.care.utils.JsonPara;
import com.nornedex.care.utils.MyDialog;
import com.nornedex.care.utils.TimeUtils;
import com.nornedex.care.variable.GlobalVariables;
import com.nornedex.care.widgets.WheelView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import replacement.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 (who cares about me), 8 (stars), 9 (star ranking), and the rules they rest on. */
public class WhoCaresAndStarsTest extends AppTestBase {

	/**
	 * The toast shown when a picked date lies after today.
	 */
	private static final String FUTURE = "你选择的日期超过当前日期，请重新选择";

	@Test
	public void whoCaresAboutMePagesOpensAndRenames() throws Exception {
		MainActivity1 main = signIn("tbwho6");
		// another user adds my care ID eleven times and clicks each heart, the first one three times
		String carer = signUpOther("tbcar6", "tb牵挂者");
		// Each click on a touch naming another user's care ID adds to that user's hourly log. This
		// gives 11 log entries, one more than a page holds.
		for (int i = 0; i < 11; i++) {
			int id = request("/touch/add", "sessionid", carer, "name", "朋友", "relationid", 8, "touchselfid", "tbwho6")
					.getAsJsonObject("datas").getAsJsonObject("touch").get("id").getAsInt();
			// The first touch gets three clicks and every later one gets a single click, so its
			// row can be told apart.
			for (int k = i == 0 ? 3 : 1; k > 0; k--) request("/touch/click", "sessionid", carer, "id", id);
		}

		click(main, R.id.iv_tab);
		ListView lv = msgList(main);
		// Newest first, rows 0 to 9 are touches 11 down to 2, with one click each.
		waitUntil("first page", () -> rows(lv).size() == 10);
		loadMore(lv);
		// Page two adds the first touch as row 10, plus the team entry the app appends as row 11,
		// for 12 rows.
		waitUntil("second page", () -> rows(lv).size() == 12);
		List<View> rows = rows(lv);
		assertEquals("牵挂了你1次", text(rows.get(0), R.id.tv_info));
		assertEquals("牵挂了你3次", text(rows.get(10), R.id.tv_info));
		// The team entry is recognised by the launcher icon in its avatar.
		assertEquals(R.drawable.ic_launcher, drawableOf(rows.get(11), R.id.iv_ta_name)); // the team entry
		// After the last page the load-more footer is hidden.
		assertFalse(moreShown(lv));

		rows.get(10).findViewById(R.id.iv_ta_name).performClick();
		WhoCareMeActivity who = next(WhoCareMeActivity.class);
		assertEquals("tb牵挂者", text(who, R.id.tv_name));
		// The clicks all fell on one day, so that is one day and three clicks, from the first
		// touch.
		assertEquals("已牵挂我1天\n3次", text(who, R.id.tv_detail));
		assertEquals("tbcar6", text(who, R.id.tv_careId));
		click(who, R.id.iv_setting);
		EditText name = who.findViewById(R.id.et_name);
		// With the switch toggled, save stays enabled even for an empty name, so the empty-name
		// check happens on save rather than by disabling the button.
		name.setText("");
		click(who, R.id.iv_close_msg);
		assertTrue(who.findViewById(R.id.tv_save).isEnabled());
		click(who, R.id.tv_save);
		assertEquals("称呼不能为空", lastToast());
		assertFalse(who.isFinishing());
		name.setText("老朋友");
		click(who, R.id.tv_save);
		// Right after the click the page is still open; it finishes only once the server's reply
		// arrives.
		assertFalse("the page waits for the save", who.isFinishing());
		waitUntil("saved", () -> "修改成功".equals(lastToast()));
		assertTrue(who.isFinishing());

		// Reopening the same row shows the new name and the switch drawn off, so the toggle was
		// saved along with the name.
		rows.get(10).findViewById(R.id.iv_ta_name).performClick();
		who = next(WhoCareMeActivity.class);
		assertEquals("老朋友", text(who, R.id.tv_name));
		assertEquals(R.drawable.off2x, drawableOf(who.getWindow().getDecorView(), R.id.iv_close_msg));
	}

	@Test
	public void starIsAddedThenFoundAndCared() {
		MainActivity1 main = signIn("tbstar8");
		SearchActivity search = openSearch(main);
		click(search, R.id.tv_search_add);
		AddFamousActivity add = next(AddFamousActivity.class);
		((EditText) add.findViewById(R.id.et_addname)).setText("tb明星8");
		click(add, R.id.tv_modify_date);
		// The picked date is shown as yyyy.MM.dd.
		pickDate(1990, 5, 20);
		assertEquals("1990.05.20", text(add, R.id.tv_modify_date));
		click(add, R.id.tv_modify_certain);
		waitUntil("star submitted", () -> "你牵挂的ta已提交".equals(lastToast()));
		// After submitting, the form resets and the date field shows its label text again.
		assertEquals("生日", text(add, R.id.tv_modify_date));

		// the app opened again takes the new star into its relation list
		launch();
		main = next(MainActivity1.class);
		waitUntil("star synced", () -> GlobalVariables.sqlOperate.findStarList("tb明星8").size() == 1);
		String session = GlobalVariables.user.getSessionid();
		// This star is added straight on the server after the sync, so at first only the server's
		// list has it.
		request("/relationship/add", "sessionid", session, "name", "tb明星9", "birthday", "1991-01-01", "isstar", 1);
		// Builds the expected grid: every star in the server's full list, in server order. The
		// test relies on the grid keeping that order, so indexOf gives the grid position of tb明星9.
		List<String> stars = new ArrayList<>();
		for (JsonElement star : request("/relationship/all", "sessionid", session).getAsJsonObject("datas").getAsJsonArray("stars")) {
			if (star.getAsJsonObject().get("isstar").getAsInt() == 1) stars.add(star.getAsJsonObject().get("name").getAsString());
		}
		search = openSearch(main);
		GridView grid = search.findViewById(R.id.gv_search);
		// the stored list shows first; the server's newer list then replaces it, and a tap reads that same list
		waitUntil("the refreshed list", () -> grid.getAdapter().getCount() == stars.size());
		grid.performItemClick(null, stars.indexOf("tb明星9"), 0);
		// The tapped star travels as the "userinfo" extra; its name shows the tap read the
		// refreshed list rather than the stored one.
		assertEquals("tb明星9", ((User) shadowOf(app).getNextStartedActivity().getSerializableExtra("userinfo")).getName());
		// a miss shows its empty result, so no tap reads a star that is not there
		((EditText) search.findViewById(R.id.ed_search)).setText("tb无此星");
		click(search, R.id.iv_search_brn);
		// A search with no match leaves the grid empty.
		assertEquals(0, grid.getAdapter().getCount());
		((EditText) search.findViewById(R.id.ed_search)).setText("tb明星8");
		click(search, R.id.iv_search_brn);
		assertEquals("搜索成功", lastToast());
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		ModifyActivity modify = next(ModifyActivity.class);
		assertEquals("tb明星8", text(modify, R.id.tv_modify_relation));
		assertEquals("1990.05.20", text(modify, R.id.tv_modify_date));
		((EditText) modify.findViewById(R.id.ed_modify_name)).setText("我的偶像");
		click(modify, R.id.tv_modify_certain);
		waitUntil("care added", () -> "牵挂成功".equals(lastToast()));
		// The new care is read back from the local database. Its relation id must be the star's
		// local id, and the chosen date is stored in full date-time form.
		User care = GlobalVariables.sqlOperate.find().get(0);
		assertEquals("我的偶像", care.getName());
		assertEquals(1, care.getIsstar());
		assertEquals(GlobalVariables.sqlOperate.findStarList("tb明星8").get(0).getId(), care.getRelationid());
		assertEquals("1990-05-20 00:00:00", care.getBirthday());
		// Caring for a star also closes the search page.
		assertTrue(search.isFinishing());
	}

	@Test
	public void starRankingPagesToTheStarsFans() throws Exception {
		// other users: eleven stars, and eleven fans of the first, fan i clicking i times
		String admin = otherSession("tb-star9", "tb管理");
		int star = 0;
		for (int i = 1; i <= 11; i++) {
			// The server numbers each new relation one above the highest existing id.
			int id = request("/relationship/add", "sessionid", admin, "name", "tb星9-" + i, "birthday", "1980-1-1", "isstar", 1)
					.getAsJsonObject("datas").get("id").getAsInt();
			// Keeps the id of the first star added; later ids are ignored.
			star = star == 0 ? id : star;
		}
		for (int i = 1; i <= 11; i++) {
			String fan = otherSession("tb-fan9-" + i, "tb粉丝" + i);
			int id = request("/touch/add", "sessionid", fan, "name", "偶像", "relationid", star)
					.getAsJsonObject("datas").getAsJsonObject("touch").get("id").getAsInt();
			// Fan i clicks i times, so fan 11 leads with 11 clicks and the first star totals 1 + 2
			// + ... + 11 = 66.
			for (int k = 0; k < i; k++) request("/touch/click", "sessionid", fan, "id", id);
		}
		MainActivity1 main = signIn("tbrank9");
		final int starId = star;
		// Waits until the first star is in the app's synced relations, so the star added next is
		// known only to the server.
		waitUntil("stars synced", () -> GlobalVariables.relationShip != null && GlobalVariables.relationShip.containsKey(starId));
		// a star added after this device's sync, and cared about most
		String late = otherSession("tb-fan9-late", "tb晚到");
		int lateStar = request("/relationship/add", "sessionid", admin, "name", "tb星9-晚", "birthday", "1980-1-1", "isstar", 1)
				.getAsJsonObject("datas").get("id").getAsInt();
		int lateTouch = request("/touch/add", "sessionid", late, "name", "偶像", "relationid", lateStar)
				.getAsJsonObject("datas").getAsJsonObject("touch").get("id").getAsInt();
		// 67 clicks rank the late star above the first star's 66, at the top of the ranking.
		for (int k = 0; k < 67; k++) request("/touch/click", "sessionid", late, "id", lateTouch);

		click(main, R.id.iv_tab);
		// Opened after the message tab, iv_other leads straight to the ranking page, not to the
		// popup used in openSearch.
		click(main, R.id.iv_other);
		StarActivity ranking = next(StarActivity.class);
		ListView lv = ranking.findViewById(R.id.lv);
		waitUntil("first page", () -> rows(lv).size() == 10);
		// its row and its page show it without a name, with its count
		View unnamed = rows(lv).get(0);
		// The late star was missing from the synced relations, so its row uses the anonymous label
		// but still shows the server's count.
		assertEquals("匿名", text(unnamed, R.id.tv_name));
		assertEquals("67", text(unnamed, R.id.tv_point));
		unnamed.findViewById(R.id.iv_img).performClick();
		assertEquals("匿名", text(next(StarDetailActivity.class), R.id.tv_star_name));
		loadMore(lv);
		waitUntil("second page", () -> rows(lv).size() > 10);
		View row = null;
		// The first star's row is found by name, since its position depends on stars added by
		// other tests.
		for (View each : rows(lv)) {
			if ("tb星9-1".equals(text(each, R.id.tv_name))) row = each;
		}
		assertEquals("66", text(row, R.id.tv_point));
		row.findViewById(R.id.iv_img).performClick();

		StarDetailActivity detail = next(StarDetailActivity.class);
		assertEquals("tb星9-1", text(detail, R.id.tv_star_name));
		ListView fans = detail.findViewById(R.id.lv);
		waitUntil("first page of fans", () -> rows(fans).size() == 10);
		View first = rows(fans).get(0);
		assertEquals("1", text(first, R.id.tv_item_ranking_number));
		assertEquals("tb粉丝11", text(first, R.id.tv_item_ranking_name));
		// Fans come most clicks first, so fan 11 with 11 clicks is ranked 1.
		assertEquals("11次", text(first, R.id.tv_item_ranking_count));
		loadMore(fans);
		waitUntil("second page of fans", () -> rows(fans).size() == 11);
		// The eleventh fan, alone on page two, is fan 1 with the fewest clicks.
		assertEquals("tb粉丝1", text(rows(fans).get(10), R.id.tv_item_ranking_name));
		assertFalse(moreShown(fans));
	}

	@Test
	public void starSearchAndAddRefuseIncompleteOrFutureInput() throws IOException {
		// a server of its own, where no other test has added stars, so the search loads its first list
		int port;
		// Binding port 0 lets the system pick a free port, which is released again so the new
		// server can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		ApiServer.start(port);
		// Routes the app's HTTP client through this server, so every request below reaches it.
		GlobalVariables.httpClient.setProxy("127.0.0.1", port);
		MainActivity1 main = signIn("tbref8");
		String session = GlobalVariables.user.getSessionid();
		// An unknown session makes the server refuse the star list with its no-session error.
		GlobalVariables.user.setSessionid("tb-no-such-session");
		SearchActivity search = openSearch(main);
		// a refused first load offers the retry
		assertEquals("redis session 未找到", lastToast());
		assertEquals(View.VISIBLE, search.findViewById(R.id.view_failure).getVisibility());
		// With the real session back, tapping the failure view retries the load.
		GlobalVariables.user.setSessionid(session);
		click(search, R.id.view_failure);
		waitUntil("stars loaded", () -> search.findViewById(R.id.gv_search).getVisibility() == View.VISIBLE);
		click(search, R.id.iv_search_brn);
		// An empty query is refused before any search.
		assertEquals("你还没有输入查询条件", lastToast());

		click(search, R.id.tv_search_add);
		AddFamousActivity add = next(AddFamousActivity.class);
		click(add, R.id.tv_modify_certain);
		// The name is checked before the birthday, so each missing field gets its own toast in
		// turn.
		assertEquals("你还没有添加名字呢", lastToast());
		((EditText) add.findViewById(R.id.et_addname)).setText("tb未来星");
		click(add, R.id.tv_modify_certain);
		assertEquals("你还没有添加生日呢", lastToast());
		click(add, R.id.tv_modify_date);
		refusesTomorrow(add, R.id.tv_modify_date);
	}

	@Test
	public void birthdaysGiveDaysLeftAndAgeAndRefuseFutureDates() {
		LocalDate today = LocalDate.now();
		LocalDate passed = today.minusDays(1);
		// Yesterday moves back one day if it is 29 February, so that its anniversary next year is
		// a real day.
		if (passed.getMonthValue() == 2 && passed.getDayOfMonth() == 29) passed = passed.minusDays(1);
		// 28 years back keeps 29 February a real day
		assertEquals(0, TimeUtils.getDaysToBirthday(today.minusYears(28) + " 00:00:00"));
		assertEquals(1, TimeUtils.getDaysToBirthday(today.plusDays(1).minusYears(28) + " 00:00:00"));
		// A birthday that was yesterday is next year's date, 364 to 366 days away depending on
		// leap years.
		assertEquals(ChronoUnit.DAYS.between(today, passed.plusYears(1)),
				TimeUtils.getDaysToBirthday(passed.minusYears(28) + " 00:00:00"));
		assertEquals(28, TimeUtils.getAge(TimeUtils.timeToTimestamp(today.minusYears(28) + " 00:00:00")));
		// The age is 28 on the birthday itself, and still 27 when the birthday falls tomorrow.
		assertEquals(27, TimeUtils.getAge(TimeUtils.timeToTimestamp(today.plusDays(1).minusYears(28) + " 00:00:00")));
		// A birthday after today is expected to throw IllegalArgumentException rather than give an
		// age.
		try {
			TimeUtils.getAge(TimeUtils.timeToTimestamp(today.plusDays(1) + " 00:00:00"));
			fail("a birthday after today has no age");
		} catch (IllegalArgumentException expected) {
		}

		MainActivity1 main = signIn("tbbday1");
		click(main, R.id.iv_me);
		MyInfoActivity info = next(MyInfoActivity.class);
		click(info, R.id.tv_birthday);
		refusesTomorrow(info, R.id.tv_birthday);
	}

	@Test
	public void brokenRepliesReadAsNull() {
		// Non-JSON text, a reply without data, and a non-numeric count each read as null.
		assertNull(JsonPara.getTouchhours("<html>502 Bad Gateway</html>"));
		assertNull(JsonPara.getTouchhours("{}"));
		assertNull(JsonPara.getTouchhours("{\"datas\":{\"touchhours\":[{\"count\":\"many\"}]}}"));
		// An error reply yields an object carrying the server's message, whereas getStarRank below
		// gives null for the same kind of reply.
		assertEquals("redis session 未找到",
				JsonPara.getTouchhours("{\"error_code\":-1,\"message\":\"redis session 未找到\"}").getMessage());
		assertNull(JsonPara.getStarRank("{\"datas\":{\"ranks\":[{\"count\":"));
		assertNull(JsonPara.getStarRank("{\"error_code\":-1,\"message\":\"x\"}"));
		assertNull(JsonPara.getStarRank("{\"datas\":{\"ranks\":[{\"count\":\"many\"}]}}"));
	}

	@Test
	public void unknownSessionShowsOnlyTheTeamEntry() {
		MainActivity1 main = signIn("tbses1");
		// A forged session makes the message list request fail. The list is expected to show only
		// the team entry, and the error toast is expected not to appear.
		GlobalVariables.user.setSessionid("tb-no-such-session");
		click(main, R.id.iv_tab);
		ListView lv = msgList(main);
		waitUntil("team entry", () -> rows(lv).size() == 1);
		View team = rows(lv).get(0);
		assertEquals("牵挂了你1次", text(team, R.id.tv_info));
		assertEquals(R.drawable.ic_launcher, drawableOf(team, R.id.iv_ta_name));
		assertFalse(moreShown(lv));
		assertFalse(ShadowToast.showedToast("redis session 未找到"));

		team.findViewById(R.id.iv_ta_name).performClick();
		WhoCareMeActivity who = next(WhoCareMeActivity.class);
		assertEquals("牵挂团队", text(who, R.id.tv_name));
		// The team's page hides the settings button, so the team entry cannot be renamed.
		assertEquals(View.GONE, who.findViewById(R.id.iv_setting).getVisibility());
	}

	// ---- helpers

	/** Picks tomorrow on the open wheel: refused while the wheel, which ends with this year, can offer it. */
	private void refusesTomorrow(Activity activity, int dateView) {
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		String before = text(activity, dateView);
		pickDate(tomorrow.getYear(), tomorrow.getMonthValue(), tomorrow.getDayOfMonth());
		if (tomorrow.getYear() == LocalDate.now().getYear()) {
			assertEquals(FUTURE, lastToast());
			// A refused date leaves the field's earlier text as it was.
			assertEquals(before, text(activity, dateView));
		} else {
			assertFalse(ShadowToast.showedToast(FUTURE));
		}
	}

	private SearchActivity openSearch(MainActivity1 main) {
		click(main, R.id.iv_other);
		// The popup's star entry opens the search page.
		MyDialog.popuWindow.getContentView().findViewById(R.id.tv_care_star).performClick();
		SearchActivity search = next(SearchActivity.class);
		// The progress bar is gone once the first star list has finished loading, whether the load
		// succeeded or failed.
		waitUntil("stars loaded", () -> search.findViewById(R.id.pb).getVisibility() == View.GONE);
		return search;
	}

	/** Sets the wheels of the open birthday popup and confirms. */
	private void pickDate(int year, int month, int day) {
		// Wheel items are offsets: the year wheel starts at 1950, so 1990 is item 40, and month
		// and day count from zero, so 20 May is items 4 and 19.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		View view = popup.getContentView();
		((WheelView) view.findViewById(R.id.year)).setCurrentItem(year - 1950);
		((WheelView) view.findViewById(R.id.month)).setCurrentItem(month - 1);
		((WheelView) view.findViewById(R.id.day)).setCurrentItem(day - 1);
		view.findViewById(R.id.dialog_tv_certain).performClick();
	}

	private static ListView msgList(MainActivity1 main) {
		// A one-slot array lets the lambda hand out the fragment it finds.
		Fragment[] msg = new Fragment[1];
		waitUntil("message tab", () -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				// The fragment counts only once its view exists, since the list lives inside that
				// view.
				if (f instanceof MsgFragment && f.getView() != null) msg[0] = f;
			}
			return msg[0] != null;
		});
		return msg[0].getView().findViewById(R.id.lv);
	}

	/** The rows of a list with a header and a "load more" footer, as its adapter draws them. */
	private static List<View> rows(ListView lv) {
		// Reading the wrapped adapter skips the header and the footer. Each row is built fresh
		// without a convert view, so these rows are copies made by the adapter rather than the
		// views on screen.
		ListAdapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, lv));
		}
		return rows;
	}

	private static View more(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		// The footer is the outer adapter's last item, and its first child is the load-more
		// control, whose visibility signals that more pages remain.
		return ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, lv)).getChildAt(0);
	}

	private static boolean moreShown(ListView lv) {
		return more(lv).getVisibility() == View.VISIBLE;
	}

	private static void loadMore(ListView lv) {
		// Fails the test at once if there is no further page to load.
		assertTrue("load more shown", moreShown(lv));
		more(lv).performClick();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static int drawableOf(View parent, int id) {
		// Compares resource ids, such as R.drawable.ic_launcher, through the resource the drawable
		// was created from, rather than comparing bitmaps.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
