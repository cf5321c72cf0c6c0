package com.nornedex.care;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.GridView;

import com.nornedex.care.activity.ModifyActivity;
import com.nornedex.care.engine.impl.SQLOperateImpl;
import com.nornedex.care.entity.User;
import com.nornedex.care.utils.MyDialog;
import com.nornedex.care.variable.GlobalVariables;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** SQLOperateImpl's rules for the care, relationship and legacy tables, and the 10-person limit. */
public class CareStoreRulesTest extends AppTestBase {

	/**
	 * JUnit creates a new test object for each test, so each test gets its own instance.
	 */
	private final SQLOperateImpl sql = new SQLOperateImpl();

	/**
	 * Only id, name and relation id are set; every other field keeps its default.
	 */
	private static User person(int id, String name, int relationid) {
		User user = new User();
		user.setId(id);
		user.setName(name);
		user.setRelationid(relationid);
		return user;
	}

	@Test
	public void careRowIsAddedOnceUpdatedKeepingStarRankAndStartAndDeleted() {
		sql.openDB(app);
		User added = person(7, "阿福", 3);
		added.setIsstar(1);
		added.setRank(2);
		added.setCreatetime("2020-01-01 08:00:00");
		assertTrue(sql.add(added) > 0);
		// A second add with the same id 7 returns -3 and leaves the row alone, as the single row
		// found later shows.
		assertEquals(-3, sql.add(person(7, "又一个", 1)));
		User changed = person(7, "福伯", 8);
		changed.setCount(4);
		changed.setDaycount(2);
		// changed leaves isstar, rank and createtime at their defaults, yet the asserts below
		// expect the first row's values. So update overwrites name, relation and counts but keeps
		// those three fields.
		sql.update(changed);
		List<User> rows = sql.find();
		assertEquals(1, rows.size());
		User stored = rows.get(0);
		assertEquals("福伯", stored.getName());
		assertEquals(8, stored.getRelationid());
		assertEquals(4, stored.getCount());
		assertEquals(2, stored.getDaycount());
		assertEquals(1, stored.getIsstar());
		assertEquals(2, stored.getRank());
		assertEquals("2020-01-01 08:00:00", stored.getCreatetime());
		// delete returns the number of rows removed: 1 the first time, then 0 for the same id.
		assertEquals(1, sql.delete(7));
		assertEquals(0, sql.delete(7));
		assertTrue(sql.find().isEmpty());
	}

	@Test
	public void relationshipUpdatesAKnownIdAndInsertsANewOne() {
		sql.openDB(app);
		User star = person(40, "歌手", 0);
		star.setIsstar(1);
		sql.addRelationShip(Arrays.asList(star));
		User renamed = person(40, "影帝", 0);
		renamed.setIsstar(1);
		// Id 40 already exists, so its name is replaced; 41 is new and is inserted.
		sql.addRelationShip(Arrays.asList(renamed, person(41, "同学", 0)));
		assertEquals("影帝", sql.findRelationShip(40));
		assertEquals("同学", sql.findRelationShip(41));
		assertEquals(1, sql.findStarList().size());
		assertEquals(1, sql.relationShip().size());
	}

	@Test
	public void lookupsCloseEveryCursorTheyOpen() {
		sql.openDB(app);
		String path = GlobalVariables.db.getPath();
		sql.closeDB();
		List<Cursor> opened = new ArrayList<>();
		// Reopens the same file with a cursor factory that records every cursor. Placing the
		// connection in GlobalVariables.db routes SQLOperateImpl's queries through it.
		GlobalVariables.db = SQLiteDatabase.openDatabase(path, (db, driver, table, query) -> {
			Cursor cursor = new SQLiteCursor(driver, table, query);
			opened.add(cursor);
			return cursor;
		}, SQLiteDatabase.OPEN_READWRITE);
		User star = person(40, "歌手", 0);
		star.setIsstar(1);
		sql.addRelationShip(Arrays.asList(star));
		// Cursors from the setup insert above are not counted.
		opened.clear();
		sql.add(person(7, "阿福", 3));
		sql.findCount();
		sql.findStarList();
		sql.relationShip();
		// findMaxId gives 40 here, the relationship row's id, not the care row's 7.
		assertEquals(40, sql.findMaxId(app));
		// Five calls after the clear and five cursors, so each call, add included, opens exactly
		// one cursor and must close it.
		assertEquals(5, opened.size());
		for (Cursor cursor : opened) {
			assertTrue(cursor.isClosed());
		}
	}

	@Test
	public void oldDataMapsRelationsPadsDatesAndStartsCountDaysAgo() {
		sql.openDB(app);
		// With no legacy table findOldData returns null; after a move, MainScreenTest expects an
		// empty list instead.
		assertNull("no legacy table", sql.findOldData());
		sql.closeDB();
		// legacyDatabase writes the file directly and sets version 1, so the connection is closed
		// first and openDB then reopens the old table.
		legacyDatabase(new Object[] { "咪咪", 2015, 3, 7, "宠物", 30 }, new Object[] { "奶奶", 1940, 12, 25, "长辈", 0 },
				new Object[] { "老王", 1970, 10, 1, "朋友", 1 });
		sql.openDB(app);
		List<User> old = sql.findOldData();
		assertEquals(3, old.size());
		// The expected rows follow the asserts below: old relation text maps to an icon value (宠物
		// to 爱宠, 长辈 to 家人, 朋友 unchanged). Dates are zero-padded, so 2015, 3, 7 becomes 2015-03-07
		// 00:00:00, and caretime becomes the count.
		String[][] expected = { { "咪咪", "爱宠", "2015-03-07 00:00:00", "30" }, { "奶奶", "家人", "1940-12-25 00:00:00", "0" },
				{ "老王", "朋友", "1970-10-01 00:00:00", "1" } };
		for (int i = 0; i < 3; i++) {
			int days = Integer.parseInt(expected[i][3]);
			assertEquals(expected[i][0], old.get(i).getName());
			assertEquals(expected[i][1], old.get(i).getIcon());
			assertEquals(expected[i][2], old.get(i).getBirthday());
			assertEquals(days, old.get(i).getCount());
			// createtime is today's local date minus caretime days, at midnight. A caretime of 30
			// gives the date 30 days back, and 0 gives today.
			assertEquals(Instant.now().minus(days, ChronoUnit.DAYS).atZone(ZoneId.systemDefault()).toLocalDate() + " 00:00:00",
					old.get(i).getCreatetime());
		}
	}

	@Test
	public void tenPeopleAreTheLimitAndTheAddScreenRefusesAnEleventh() {
		sql.openDB(app);
		for (int id = 1; id <= 9; id++) {
			sql.add(person(id, "人" + id, 8));
		}
		// With nine people findCount returns 0, so there is still room; the tenth makes it -2.
		assertEquals(0, sql.findCount());
		sql.add(person(10, "人10", 8));
		assertEquals(-2, sql.findCount());
		// Builds the add page directly with resource 103, skipping sign-in and the main screen.
		ModifyActivity add = Robolectric.buildActivity(ModifyActivity.class,
				new Intent(app, ModifyActivity.class).putExtra("resource", 103)).setup().get();
		((EditText) add.findViewById(R.id.ed_modify_name)).setText("第十一");
		click(add, R.id.tv_modify_relation);
		GridView relations = (GridView) MyDialog.dialogBuilder.findViewById(R.id.gv_dialog);
		relations.performItemClick(null, 0, 0);
		((EditText) add.findViewById(R.id.et_careId)).setText("ta99none");
		click(add, R.id.tv_modify_certain);
		assertEquals("你已经牵挂10个人啦，需要删除部分牵挂才能再添加", lastToast());
		assertEquals(10, sql.find().size());
	}
}
