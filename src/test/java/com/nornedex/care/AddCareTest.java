/*
 * Drives the add-care page end to end against the replacement server. Each test signs in through
 * the launcher, then openAdd opens the page from the main screen's popup and fills the name and
 * relation before confirm is tapped. A care ID that the server knows brings up a confirm popup
 * before the care is stored. The user's own ID or an unknown ID only produces a toast. With no ID,
 * a share popup adds the care either after sharing or directly.
 */
package com.nornedex.care;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.nornedex.care.activity.MainActivity1;
import com.nornedex.care.activity.ModifyActivity;
import com.nornedex.care.entity.User;
import com.nornedex.care.utils.MyDialog;
import com.nornedex.care.variable.GlobalVariables;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7: adding a care by care ID, from the main screen's popup. */
public class AddCareTest extends AppTestBase {

	/** Main popup, first entry: the add page (103), with a name and the relation 妈妈 picked in its dialog. */
	private ModifyActivity openAdd(MainActivity1 main, String name) {
		// iv_other shows MyDialog.popuWindow, and popup() reads from that window, so this click
		// must come first.
		click(main, R.id.iv_other);
		popup(R.id.tv_care_friend).performClick();
		// next waits for the app's start intent and then starts the activity itself, because
		// Robolectric records activity starts but does not run them.
		ModifyActivity add = next(ModifyActivity.class);
		((EditText) add.findViewById(R.id.ed_modify_name)).setText(name);
		click(add, R.id.tv_modify_relation);
		((GridView) MyDialog.dialogBuilder.findViewById(R.id.gv_dialog)).performItemClick(null, 1, 1);
		assertEquals("妈妈", text(add, R.id.tv_modify_relation));
		return add;
	}

	/**
	 * MyDialog.popuWindow is a single static window whose content changes, so a lookup only finds
	 * views of the popup shown last.
	 */
	private static View popup(int id) {
		return MyDialog.popuWindow.getContentView().findViewById(id);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void addsByCareIdAfterConfirmingWhoItIs() {
		// The other user must own tcmom1 on the server first, or the lookup would refuse it the
		// way the second test's unknown ID is refused.
		signUpOther("tcmom1", "王阿姨");
		ModifyActivity add = openAdd(signIn("tcadd1"), "老妈");
		((EditText) add.findViewById(R.id.et_careId)).setText("tcmom1");
		click(add, R.id.tv_modify_certain);
		// The lookup answers asynchronously, so the wait needs both a showing window and the
		// confirm popup's content in it.
		waitUntil("the confirm popup", () -> MyDialog.popuWindow.isShowing() && popup(R.id.tv_certain) != null);
		assertEquals("王阿姨\ntcmom1", ((TextView) popup(R.id.tv_care_id)).getText().toString());
		popup(R.id.tv_certain).performClick();
		// The page finishes only once the add has gone through.
		waitUntil("the care added", add::isFinishing);
		assertEquals("牵挂成功", lastToast());
		List<User> cares = GlobalVariables.sqlOperate.find();
		assertEquals(1, cares.size());
		assertEquals("老妈", cares.get(0).getName());
		assertEquals(2, cares.get(0).getRelationid());
		assertEquals("tcmom1", cares.get(0).getTouchselfid());
	}

	@Test
	public void ownAndUnknownCareIdsAreRefused() {
		ModifyActivity add = openAdd(signIn("tcadd2"), "我");
		EditText careId = (EditText) add.findViewById(R.id.et_careId);
		// This is the signed-in user's own ID in capitals and it is still refused, so the check
		// ignores case. The toast is read without waiting, so no server call happens here.
		careId.setText("TCADD2");
		click(add, R.id.tv_modify_certain);
		assertEquals("你不能牵挂你自己，请重新输入牵挂号", lastToast());
		careId.setText("tcnone9");
		click(add, R.id.tv_modify_certain);
		// An unknown ID needs a server round trip, so this refusal is waited for.
		waitUntil("the refusal", () -> "该牵挂号不存在，请确认你输入的牵挂号是否正确".equals(lastToast()));
		assertTrue(GlobalVariables.sqlOperate.find().isEmpty());
	}

	@Test
	public void withoutCareIdSharesThenAddsOrAddsDirectly() {
		MainActivity1 main = signIn("tcadd3");
		ModifyActivity add = openAdd(main, "老妈");
		// With the care ID left empty, confirm opens the share popup instead of a lookup.
		click(add, R.id.tv_modify_certain);
		popup(R.id.tv_weixin).performClick();
		// showedToast matches any toast shown so far, not only the latest.
		assertTrue(ShadowToast.showedToast("开始分享"));
		waitUntil("the care added after sharing", add::isFinishing);
		add = openAdd(main, "干妈");
		click(add, R.id.tv_modify_certain);
		popup(R.id.tv_cancel).performClick();
		waitUntil("the care added directly", add::isFinishing);
		List<User> cares = GlobalVariables.sqlOperate.find();
		assertEquals(2, cares.size());
		assertEquals("老妈", cares.get(0).getName());
		assertEquals("干妈", cares.get(1).getName());
		// A care added without an ID may come back with a null or an empty touchselfid, and both
		// are accepted.
		assertTrue(cares.get(1).getTouchselfid() == null || cares.get(1).getTouchselfid().isEmpty());
	}
}
