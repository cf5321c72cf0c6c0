/*
 * Tests a cared person's page, ModifyOtherActivity. openCare creates the care on the server as
 * another device would, relaunches the app so the main list loads it, then taps the person's
 * picture and the settings button. signIn must run first, because openCare reads the session from
 * GlobalVariables.user. Across the tests, the page is used to edit fields and save behind a
 * care-ID confirm, replace the avatar through the album and crop screens, delete the care, and
 * show a star's rank. Each test checks the page text and the local store, and deletion and rank
 * also check the server.
 */
package com.nornedex.care;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornedex.care.activity.CropActivity;
import com.nornedex.care.activity.MainActivity1;
import com.nornedex.care.activity.ModifyOtherActivity;
import com.nornedex.care.entity.User;
import com.nornedex.care.utils.MyDialog;
import com.nornedex.care.variable.GlobalVariables;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.LocalDate;
import java.time.Period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: a cared person's page, opened from the main list. */
public class CaredPersonTest extends AppTestBase {

	/**
	 * Has a care of this relation, without care ID, on the server as if added on another phone, restarts the app and
	 * opens the care's page from the main list, then its settings.
	 */
	private ModifyOtherActivity openCare(String name, int relationid) {
		// The care is created without a touchselfid, so the page offers a care-ID field.
		request("/touch/add", "sessionid", GlobalVariables.user.getSessionid(), "name", name, "relationid", relationid);
		// The user is already signed in, so the relaunch is awaited straight at MainActivity1,
		// with no login screen.
		launch();
		MainActivity1 main = next(MainActivity1.class);
		ListView lv = (ListView) main.findViewById(R.id.lv);
		// The list fills asynchronously; the account is new, so exactly one row is expected.
		waitUntil("the care in the list", () -> lv.getChildCount() == 1);
		// The picture in the row opens the page, and the settings button then shows the editable
		// fields used below.
		lv.getChildAt(0).findViewById(R.id.iv_img).performClick();
		ModifyOtherActivity page = next(ModifyOtherActivity.class);
		click(page, R.id.iv_setting);
		return page;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View popup(int id) {
		return MyDialog.popuWindow.getContentView().findViewById(id);
	}

	@Test
	public void editsNicknameRelationBirthdayAndCareId() {
		signUpOther("tcdad1", "李叔");
		signIn("tcedit1");
		ModifyOtherActivity page = openCare("阿爸", 8);
		// With no birthday yet, the day count and the age show ？ placeholders.
		assertEquals("我牵挂了 阿爸 0天\n0次\n还有？天到ta的？岁生日", text(page, R.id.tv_care_info));
		// Relation 8 is shown as 朋友.
		assertEquals("朋友", text(page, R.id.tv_other_name));
		((EditText) page.findViewById(R.id.et_nickname)).setText("老爸");
		click(page, R.id.tv_other_name);
		((GridView) MyDialog.dialogBuilder.findViewById(R.id.gv_dialog)).performItemClick(null, 0, 0);
		click(page, R.id.tv_birthday);
		// Confirming the date popup without changing anything takes its initial date, 1996/01/01.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_tv_certain).performClick();
		assertEquals("1996/01/01", text(page, R.id.tv_birthday));
		((EditText) page.findViewById(R.id.et_careId)).setText("tcdad1");
		click(page, R.id.tv_save);
		// popuWindow may still be null before MyDialog's first popup, hence the null check before
		// isShowing.
		waitUntil("the confirm popup", () -> MyDialog.popuWindow != null && MyDialog.popuWindow.isShowing()
				&& popup(R.id.tv_certain) != null);
		assertEquals("李叔\ntcdad1", ((TextView) popup(R.id.tv_care_id)).getText().toString());
		popup(R.id.tv_certain).performClick();
		waitUntil("the save", () -> "ta能收到你的牵挂啦".equals(lastToast()));
		// The age shown is the one at the coming birthday: full years since 1996-01-01 plus one.
		// For example, 28 full years gives 29.
		int age = Period.between(LocalDate.of(1996, 1, 1), LocalDate.now()).getYears() + 1;
		assertTrue(text(page, R.id.tv_care_info).matches("我牵挂了 老爸 0天\n0次\n还有\\d+天到ta的" + age + "岁生日"));
		// Once a care ID is saved, tv_rank shows that ID.
		assertEquals("tcdad1", text(page, R.id.tv_rank));
		User saved = GlobalVariables.sqlOperate.find().get(0);
		assertEquals("老爸", saved.getName());
		assertEquals(1, saved.getRelationid());
		assertEquals("1996-01-01 00:00:00", saved.getBirthday());
		assertEquals("tcdad1", saved.getTouchselfid());
	}

	@Test
	public void newAvatarIsCroppedUploadedAndSaved() throws Exception {
		signIn("tcpic1");
		ModifyOtherActivity page = openCare("阿妹", 8);
		click(page, R.id.iv_other_detail);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.select_photos).performClick();
		ShadowActivity shadow = shadowOf(page);
		// The photo choice starts an ACTION_PICK for a result; Robolectric records it instead of
		// showing a picker.
		IntentForResult album = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		File png = new File(app.getCacheDir(), "album.png");
		// A real 90x60 PNG is written so the returned URI points to an image that can be decoded.
		Bitmap picture = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Handing the file URI back as the album's result makes the page start a crop request.
		shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		IntentForResult crop = shadow.getNextStartedActivityForResult();
		// The crop intent is resolved through the package manager, then started with that
		// component; the next line requires the resolved activity to be CropActivity.
		ActivityInfo cropper = app.getPackageManager().resolveActivity(crop.intent, 0).activityInfo;
		Activity cropScreen = start(new Intent(crop.intent).setComponent(new ComponentName(cropper.packageName, cropper.name)));
		assertTrue(cropScreen instanceof CropActivity);
		click(cropScreen, R.id.xm_pg_iv_ok);
		// The crop screen's result code and data go back to the page, as the system would deliver
		// them.
		shadow.receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
		// Save is enabled once a new avatar is present.
		assertTrue(page.findViewById(R.id.tv_save).isEnabled());
		click(page, R.id.tv_save);
		waitUntil("the save", () -> "修改成功".equals(lastToast()));
		String icon = GlobalVariables.sqlOperate.find().get(0).getIcon();
		assertTrue(icon, icon.startsWith("http://care-picture.b0.upaiyun.com/picture/"));
		// The stored icon's path must match a picture the replacement server received, so the
		// upload really happened.
		assertNotNull(server.picture(URI.create(icon).getPath()));
	}

	@Test
	public void deleteRemovesTheCare() {
		signIn("tcdel1");
		ModifyOtherActivity page = openCare("阿弟", 8);
		click(page, R.id.tv_delete);
		assertEquals("将阿弟从你的牵挂列表中删除，同时删除过往\n对ta的牵挂记录", ((TextView) popup(R.id.tv_info)).getText().toString());
		// This tv_delete is the popup's button, a different view from the page's button with the
		// same id.
		popup(R.id.tv_delete).performClick();
		waitUntil("the delete", page::isFinishing);
		assertEquals("删除成功", lastToast());
		assertTrue(GlobalVariables.sqlOperate.find().isEmpty());
		// After deletion the server's data no longer carries a touches key.
		assertFalse(request("/data/get", "sessionid", GlobalVariables.user.getSessionid())
				.getAsJsonObject("datas").has("touches"));
	}

	@Test
	public void starPageShowsItsRank() {
		signIn("tcstar1");
		// The server returns the new star's id, which openCare then uses as the care's relation
		// id.
		int star = request("/relationship/add", "sessionid", GlobalVariables.user.getSessionid(), "name", "tc明星",
				"birthday", "1980-05-06", "isstar", 1).getAsJsonObject("datas").get("id").getAsInt();
		ModifyOtherActivity page = openCare("星星", star);
		// The page shows the server's rank plus one, and that value is also stored as the care's
		// rank.
		int rank = request("/star/rank", "starid", star).get("rank").getAsInt() + 1;
		waitUntil("the rank", () -> text(page, R.id.tv_rank).equals(rank + ""));
		assertEquals("明星", text(page, R.id.tv_relationship_name));
		assertEquals("牵挂排名", text(page, R.id.tv_careidOrRank));
		assertEquals(rank, GlobalVariables.sqlOperate.find().get(0).getRank());
	}
}
