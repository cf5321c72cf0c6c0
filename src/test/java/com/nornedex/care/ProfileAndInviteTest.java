/*
 * Walks the app through three flows and checks the screens, toasts and global user state after
 * each step. The first flow picks a care ID on the guide page that follows login. The second edits
 * the profile, then follows the first star banner to its enlarged picture. The third shares an
 * invite picture. Each test first sets up what it relies on through the base class's request
 * helpers, so the pages then read that data back. The care-ID test registers another account
 * holding an ID, and the banner test adds a star so the banner list has an entry to tap.
 */
package com.nornedex.care;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornedex.care.activity.GuidActivity;
import com.nornedex.care.activity.LoginActivity;
import com.nornedex.care.activity.MainActivity1;
import com.nornedex.care.activity.MyActionActivity;
import com.nornedex.care.activity.MyImageScaleActivity;
import com.nornedex.care.activity.MyInfoActivity;
import com.nornedex.care.utils.MyDialog;
import com.nornedex.care.utils.SmartScale;
import com.nornedex.care.variable.GlobalVariables;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileAndInviteTest extends AppTestBase {

	@Test
	public void careIdSetupRefusesEmptyBadAndTakenIds() throws Exception {
		// Another account takes this ID first, so the third attempt below meets the taken-ID
		// refusal instead of succeeding.
		signUpOther("tdtaken", "别人");

		launch();
		// The login page's ll_login_QQ button leads a new account to the guide page, where it must
		// choose its care ID.
		click(next(LoginActivity.class), R.id.ll_login_QQ);
		GuidActivity guid = next(GuidActivity.class);
		click(guid, R.id.tv_submit);
		EditText id = (EditText) guid.findViewById(R.id.et_care_id);
		click(guid, R.id.tv_submit);
		// The empty-field refusal is asserted without waiting, unlike the taken-ID case below,
		// which needs a reply from the server.
		assertEquals("您的专属牵挂号不能为空", lastToast());
		// "td-12" breaks the 6-to-8 letters-or-digits rule twice: it has five characters, and one
		// of them is a hyphen.
		id.setText("td-12");
		click(guid, R.id.tv_submit);
		assertEquals("您的专属牵挂号由6~8位字符组成(字母或数字)", lastToast());
		id.setText("tdtaken");
		click(guid, R.id.tv_submit);
		// Only the server knows an ID is taken, so this refusal arrives asynchronously and must be
		// waited for.
		waitUntil("refusal", () -> "该牵挂号已被占用，请换一个".equals(lastToast()));
		// A refusal keeps the user on the guide page: the page does not finish, no care ID is
		// stored, and no next activity is started.
		assertFalse(guid.isFinishing());
		assertTrue(GlobalVariables.user.getCareId() == null || GlobalVariables.user.getCareId().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void profileEditThenBannersAndTheirBigPicture() throws Exception {
		MainActivity1 main = signIn("tdme01");
		// A star is added so the banner list, which the banner check below reads from the server,
		// has at least one entry.
		request("/relationship/add", "sessionid", GlobalVariables.user.getSessionid(), "name", "td明星", "birthday", "1980-01-02",
				"isstar", 1);

		click(main, R.id.iv_me);
		MyInfoActivity info = next(MyInfoActivity.class);
		EditText name = info.findViewById(R.id.et_name);
		// The notify switch is toggled first; the assertions after saving show it is saved as a
		// notify value of -1.
		click(info, R.id.iv_close_msg);
		// Changing the name and setting it back leaves only the switch changed, so the enabled
		// save button comes from the switch alone.
		name.setText("新名字");
		name.setText(GlobalVariables.user.getNickName());
		assertTrue("the switch alone is a change to save", info.findViewById(R.id.tv_save).isEnabled());
		name.setText("新名字");
		click(info, R.id.tv_save);
		waitUntil("role/update", info::isFinishing);
		assertEquals("修改成功", lastToast());
		assertEquals("新名字", GlobalVariables.user.getNickName());
		assertEquals(-1, GlobalVariables.user.getNotify());

		click(main, R.id.iv_me);
		info = next(MyInfoActivity.class);
		// Reopening the page shows the saved name, so the edit outlived the finished activity.
		assertEquals("新名字", ((EditText) info.findViewById(R.id.et_name)).getText().toString());
		click(info, R.id.tv_action);
		MyActionActivity action = next(MyActionActivity.class);
		ListView lv = (ListView) action.findViewById(R.id.lv);
		// The list holds two more items than there are banners, one before them, so three banners
		// give a count of 5.
		waitUntil("banners", () -> lv.getVisibility() == View.VISIBLE && lv.getChildCount() > 2);
		// The same banner list is fetched directly, so its titles can be compared with the rows.
		JSONArray banners = new JSONArray(send("/banner/get", null));
		assertEquals(banners.length() + 2, lv.getCount());
		JSONObject first = banners.getJSONObject(0);
		// Position 1 is the first banner, because position 0 is the extra item in front of the
		// banners.
		assertEquals(first.getString("maintitle"), ((TextView) lv.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());

		lv.performItemClick(lv.getChildAt(1), 1, 0);
		MyImageScaleActivity big = next(MyImageScaleActivity.class);
		ImageView picture = (ImageView) big.findViewById(R.id.xm_pg_iv);
		waitUntil("big picture", () -> picture.getVisibility() == View.VISIBLE && picture.getDrawable() != null);
		assertEquals(View.GONE, big.findViewById(R.id.iv_default).getVisibility());
		assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() > 0);
		// A non-identity matrix shows the bitmap was fitted to the view rather than drawn
		// unscaled.
		assertFalse("fitted by PhotoViewAttacher", picture.getImageMatrix().isIdentity());
	}

	@Test
	public void inviteSharesGeneratedPicture() {
		MainActivity1 main = signIn("tdinvit");
		click(main, R.id.iv_other);
		// This entry changes the popup's content instead of closing it, which is why the popup is
		// still showing below.
		MyDialog.popuWindow.getContentView().findViewById(R.id.tv_add_ta).performClick();
		assertTrue(MyDialog.popuWindow.isShowing());
		MyDialog.popuWindow.getContentView().findViewById(R.id.tv_friend).performClick();
		assertEquals("开始分享", lastToast());
		// The newest entry under this log tag describes the share that was just started.
		List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("com.umeng.share");
		String shared = shares.get(shares.size() - 1).msg;
		// The shared bitmap must measure 300 by 523 dp in pixels; at a density of 3 that is
		// "bitmap 900x1569".
		assertTrue(shared, shared.endsWith("bitmap " + SmartScale.dipTOPx(main, 300) + "x" + SmartScale.dipTOPx(main, 523)));
	}
}
