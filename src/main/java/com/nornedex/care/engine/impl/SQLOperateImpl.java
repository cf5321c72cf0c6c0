/*
 * Implements SQLOperate as a data-access layer over the SQLite database held in the static
 * GlobalVariables.db field, mapping rows of the care, star, relationsip and user tables to and
 * from User and UserInfoEntity objects. openDB must run before the other methods, except
 * findMaxId, which calls it itself, because they use GlobalVariables.db with no null check.
 * closeDB releases the handle and resets the field to null so that a later openDB reopens it. Each
 * query walks its Cursor to the end, builds the result and closes the cursor before returning.
 * findOldData turns rows of the user table into User objects with derived dates, and clearOldData
 * then empties that table.
 */
package com.nornedex.care.engine.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nornedex.care.callback.DBOpenHelper;
import com.nornedex.care.engine.SQLOperate;
import com.nornedex.care.entity.User;
import com.nornedex.care.entity.UserInfoEntity;
import com.nornedex.care.utils.TimeUtils;
import com.nornedex.care.variable.GlobalVariables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SQLOperateImpl implements SQLOperate {

	@Override
	public long add(User userInfo) {
		// Looks for a care row with the same id first; a match makes add return -3 and nothing is
		// written.
		Cursor cursor = GlobalVariables.db.query("care", new String[0], "id" + "=?",
				new String[] { userInfo.getId() + "" }, null, null, null);
		long result=0;
		if(cursor.moveToNext()){
			cursor.close();
			result=-3;
		}else{
			cursor.close();
			ContentValues values = new ContentValues();
			values.put("relation_id", userInfo.getRelationid());
			values.put("nickname", userInfo.getName());
			values.put("birthday", userInfo.getBirthday());
			values.put("care_start_time", userInfo.getCreatetime());
			values.put("careId", userInfo.getTouchselfid());
			values.put("icon", userInfo.getIcon());
			values.put("isStar", userInfo.getIsstar());
			values.put("rank", userInfo.getRank());
			values.put("care_count", userInfo.getCount());
			values.put("day_count", userInfo.getDaycount());
			values.put("id", userInfo.getId());
			// insert returns the new rowid, or -1 if SQLite rejects the row, so callers see -3 for
			// a duplicate id, -1 for a failed insert and the rowid otherwise.
			result = GlobalVariables.db.insert("care", null, values);
		}
		return result;
	}

	@Override
	public int delete(int id) {
		// Returns the number of care rows removed, which is 0 when no row has this id.
		return GlobalVariables.db.delete("care", "id" + "=?", new String[] { id + "" });
	}

	@Override
	public void update(List<User> user) {
	}

	@Override
	public void update(User userInfo) {
		// Only these seven columns are rewritten; isStar, rank and care_start_time keep their
		// stored values, and rank is changed through updateStarRank instead. A user whose id
		// matches no row changes nothing.
		ContentValues values = new ContentValues();
		values.put("relation_id", userInfo.getRelationid());
		values.put("icon", userInfo.getIcon());
		values.put("birthday", userInfo.getBirthday());
		values.put("nickname", userInfo.getName());
		values.put("careId", userInfo.getTouchselfid());
		values.put("care_count", userInfo.getCount());
		values.put("day_count", userInfo.getDaycount());
		GlobalVariables.db.update("care", values, "id" + "=?",
				new String[] { userInfo.getId() + "" });
	}

	@Override
	public List<User> find() {
		// 查询数据库
		Cursor cursor = GlobalVariables.db.query("care", new String[] {
				"id", "relation_id", "nickname",
				"icon", "birthday", "isStar",
				"careId", "care_start_time","rank","care_count","day_count" }, null, null, null,
				null, null);
		// Stays empty when the care table has no rows.
		List<User> list = new ArrayList<User>();
		// 取出所有的数据
		while (cursor.moveToNext()) {
			User userInfo = new User();
			// getColumnIndex resolves each name against the projection in the query, so a column
			// read here must also be listed there.
			userInfo.setId(cursor.getInt(cursor
					.getColumnIndex("id")));
			userInfo.setRelationid(cursor.getInt(cursor
					.getColumnIndex("relation_id")));
			userInfo.setName(cursor.getString(cursor
					.getColumnIndex("nickname")));
			userInfo.setIcon(cursor.getString(cursor
					.getColumnIndex("icon")));
			userInfo.setIsstar(cursor.getInt(cursor
					.getColumnIndex("isStar")));
			userInfo.setBirthday(cursor.getString(cursor
					.getColumnIndex("birthday")));
			userInfo.setTouchselfid(cursor.getString(cursor
					.getColumnIndex("careId")));
			userInfo.setCount(cursor.getInt(cursor.getColumnIndex("care_count")));
			userInfo.setCreatetime(cursor.getString(cursor
					.getColumnIndex("care_start_time")));
			userInfo.setRank(cursor.getInt(cursor
					.getColumnIndex("rank")));
			userInfo.setDaycount(cursor.getInt(cursor.getColumnIndex("day_count")));
			list.add(userInfo);
		}
		cursor.close();
		return list;
	}

	@Override
	public boolean findById(int id) {
		// Matches on the _id column, not on the id column that add, delete and update use.
		Cursor c = GlobalVariables.db.query("care",
				new String[] { "_id" }, "_id" + "=?",
				new String[] { id + "" }, null, null, null);
		boolean exist = false;
		// The loop only records whether any row matched; exist stays false for an empty result.
		while (c.moveToNext()) {
			exist = true;
		}
		c.close();
		return exist;
	}

	@Override
	public List<UserInfoEntity> findByName(String name) {
		// 查询数据库
		Cursor cursor = GlobalVariables.db.query("star", new String[] {
				"_id", "name", "birthday", "nickname"	 }, "name" + " like ?",
				new String[] { "%" + name + "%" }, null, null, null);
		// The query is a substring LIKE match: for name "ab" the pattern is %ab%, and an empty
		// name gives %%, which matches every row whose name is not null.
		List<UserInfoEntity> list = new ArrayList<UserInfoEntity>();
		// 取出所有的数据
		while (cursor.moveToNext()) {
			UserInfoEntity userInfo = new UserInfoEntity();
			userInfo.setId(cursor.getInt(cursor
					.getColumnIndex("_id")));
			userInfo.setNickname(cursor.getString(cursor
					.getColumnIndex("nickname")));
			userInfo.setBirthday(cursor.getString(cursor
					.getColumnIndex("birthday")));
			userInfo.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			list.add(userInfo);
		}
		cursor.close();
		return list;
	}

	@Override
	public long addStar(UserInfoEntity user) {
		ContentValues values = new ContentValues();
		values.put("name", user.getName());
		values.put("birthday", user.getBirthday());
		values.put("rank", user.getRank());
		// Only name, birthday and rank are stored; the return value is the new rowid or -1 on
		// failure.
		return GlobalVariables.db.insert("star", null, values);
	}

	@Override
	public boolean idExist(String table, String star_id) {
		// The caller picks the table, and star_id is compared for equality with its name column;
		// the table must have all four projected columns or SQLite throws.
		Cursor c = GlobalVariables.db.query(table, new String[] {
				"_id", "name",
				"birthday", "rank" }, "name" + "=?",
				new String[] { star_id }, null, null, null);
		boolean exist = false;
		while (c.moveToNext()) {
			exist = true;
		}
		c.close();
		return exist;
	}

	@Override
	public List<UserInfoEntity> findStar() {
		// 查询数据库
		Cursor cursor = GlobalVariables.db.query("star", new String[] {
				"name", "birthday", "rank" }, null,
				null, null, null, null);
		List<UserInfoEntity> list = new ArrayList<UserInfoEntity>();
		// 取出所有的数据
		while (cursor.moveToNext()) {
			// Each entity gets only birthday and name; rank is selected but not copied.
			UserInfoEntity starInfo = new UserInfoEntity();
			starInfo.setBirthday(cursor.getString(cursor
					.getColumnIndex("birthday")));
			starInfo.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			list.add(starInfo);
		}
		cursor.close();
		return list;
	}

	@Override
	public void updateStar(UserInfoEntity userInfo) {
		ContentValues values = new ContentValues();
		values.put("birthday", userInfo.getBirthday());
		values.put("rank", userInfo.getRank());
		// Rows are matched by name, so every star row with that name gets the new birthday and
		// rank; a null name is concatenated into the string "null".
		GlobalVariables.db.update("star", values,
				"name" + "=?", new String[] { userInfo.getName() + "" });
	}

	@Override
	public void updateCare(UserInfoEntity userInfo) {

	}

	@Override
	public void openDB(Context context) {
		// Reopens only when there is no handle or the previous one was closed, so repeated calls
		// reuse the same connection.
		if (GlobalVariables.db == null || !GlobalVariables.db.isOpen()) {
			DBOpenHelper dbOpenHelper = new DBOpenHelper(
					context);
			GlobalVariables.db = dbOpenHelper.getWritableDatabase();
		}
	}

	@Override
	public void closeDB() {
		if (GlobalVariables.db != null && GlobalVariables.db.isOpen()) {
			GlobalVariables.db.close();
		}
		// Reset to null even when the handle was already closed, so openDB's null check builds a
		// new helper.
		GlobalVariables.db = null;
	}

	@Override
	public void addRelationShip( List<User> user) {
			// Upserts each user into relationsip keyed by id: an existing row gets name, count,
			// isstar, birthday and icon overwritten, and a missing one is inserted together with
			// its id. A null list does nothing.
			if(user!=null){
				for(int i=0;i<user.size();i++){
					Cursor cursor =  GlobalVariables.db.query("relationsip",
							new String[] { "name","birthday",
							"count","isstar","id","icon"	}, "id"+"=?", new String[]{user.get(i).getId()+""}, null, null, null);
					if(cursor.moveToNext()){
						ContentValues values = new ContentValues();
						values.put("name", user.get(i).getName());
						values.put("count", user.get(i).getCount());
						values.put("isstar", user.get(i).getIsstar());
						values.put("birthday", user.get(i).getBirthday());
						values.put("icon", user.get(i).getIcon());
						// 更新
						GlobalVariables.db.update("relationsip", values,
								"id" + "=?", new String[]{user.get(i).getId()+""});
					}else{
						// 生成ContentValues对象
						ContentValues values = new ContentValues();
						values.put("name", user.get(i).getName());
						values.put("count", user.get(i).getCount());
						values.put("isstar", user.get(i).getIsstar());
						values.put("birthday", user.get(i).getBirthday());
						values.put("icon", user.get(i).getIcon());
						values.put("id", user.get(i).getId());
						GlobalVariables.db.insert("relationsip", null, values);
					}
					// Closed after the write in each iteration, so at most one cursor is open at a
					// time.
					cursor.close();
				}
			}
	}

	@Override
	public void deleteRelationShip() {
		String sql = "DELETE FROM relationsip";
		// Empties relationsip entirely, unlike delete, which removes one care row.
		GlobalVariables.db.execSQL(sql);
	}

	@Override
	public int findRelationShip(String relation) {
		Cursor c = GlobalVariables.db.query("relationsip",
				new String[] { "_id", "id","name" }, "name" + "=?",
				new String[] { relation }, null, null, null);
		// If several rows share the name, the id of the last row read wins; 0 means no match.
		int id = 0;
		while (c.moveToNext()) {
			id = c.getInt(c.getColumnIndex("id"));
		}
		c.close();
		return id;
	}
	//查找数据库的条目
	@Override
	public int findCount() {
		Cursor c = GlobalVariables.db.query("care",
				new String[] { "id"}, null,
				null, null, null, null);
		int count = 0;
		if (c!= null) {
			count =c.getCount();
			c.close();
		}
		// Not a row count: 10 or more care rows give -2 and fewer give 0, so 10 rows return -2 and
		// 9 rows return 0.
		return count >= 10 ? -2:0 ;
	}

	@Override
	public List<User> findStarList() {
		Cursor cursor = GlobalVariables.db.query("relationsip",
				new String[] { "id", "name", "birthday",
						"isstar"}, "isstar"+"=?", new String[]{"1"}, null, null, null);
		// Holds only rows with isstar = 1, each carrying id, name and birthday.
		List<User> list = new ArrayList<User>();
		// 取出所有的数据
		while (cursor.moveToNext()) {
			User user = new User();
			user.setId(cursor.getInt(cursor
					.getColumnIndex("id")));
			user.setName(cursor.getString(cursor.getColumnIndex("name")));
			user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
			list.add(user);
		}
		cursor.close();
		return list;
	}
	@Override
	public List<User> findStarList(String name) {
		// Combines a substring LIKE on name with isstar = 1; for name "li" the arguments are %li%
		// and 1.
		Cursor cursor = GlobalVariables.db.query("relationsip",
				new String[] { "id", "name", "birthday",
						"isstar"}, "name"+" like ? and "+"isstar"+"=?", new String[]{"%" + name + "%","1"}, null, null, null);
		List<User> list = new ArrayList<User>();
		// 取出所有的数据
		while (cursor.moveToNext()) {
			User user = new User();
			user.setId(cursor.getInt(cursor
					.getColumnIndex("id")));
			user.setName(cursor.getString(cursor.getColumnIndex("name")));
			user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
			list.add(user);
		}
		cursor.close();
		return list;
	}

	@Override
	public String findRelationShip(int id) {
		Cursor c = GlobalVariables.db.query("relationsip",
				new String[] { "_id", "id","name" }, "id" + "=?",
				new String[] { id + "" }, null, null, null);
		// Stays null when no row has this id; with several matches, the last name read is
		// returned.
		String info = null;
		while (c.moveToNext()) {
			info = c.getString(c.getColumnIndex("name"));
		}
		c.close();
		return info;
	}
	@Override
	public HashMap<Integer, User> relationShip() {
		Cursor cursor = GlobalVariables.db.query("relationsip",
				new String[] { "id", "name", "birthday",
						"isstar" ,"icon"}, "isstar" + "=?", new String[] { "1" }, null, null,
				null);
		// Keyed by id, so a repeated id keeps only the last row read.
		HashMap<Integer,User> map=new HashMap<Integer, User>();
		// 取出所有的数据
		while (cursor.moveToNext()) {
			User user = new User();
			int id=cursor.getInt(cursor.getColumnIndex("id"));
			user.setId(id);
			user.setName(cursor.getString(cursor.getColumnIndex("name")));
			user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
			user.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
			map.put(id, user);
		}
		cursor.close();
		return map;
	}

	@Override
	public List<User> findOldData() {
		try {
			// 查询数据库
			Cursor cursor = GlobalVariables.db.query("user", new String[] { "_id",
					"name", "year", "month", "day", "relationship", "caretime" }, null,
					null, null, null, null);
			List<User> list = new ArrayList<User>();
			// 取出所有的数据
			while (cursor.moveToNext()) {
				User userInfo = new User();
				// The caretime column becomes the user's count and is used below to back-date the
				// start time.
				userInfo.setCount(cursor.getInt(cursor
						.getColumnIndex("caretime")));
				int year = cursor.getInt(cursor.getColumnIndex("year"));
				int month = cursor.getInt(cursor.getColumnIndex("month"));
				int day = cursor.getInt(cursor.getColumnIndex("day"));
				// Months and days are zero-padded to two digits: year 1990, month 3, day 7 give
				// "1990-03-07 00:00:00".
				String m = month < 10 ? "0" + month : month + "";
				String d = day < 10 ? "0" + day : day + "";
				String birthday = year+"-"+m+"-"+d+" 00:00:00";
				userInfo.setBirthday(birthday);
				String relationName = cursor.getString(cursor.getColumnIndex("relationship"));
				// Two relationship values are replaced by other labels, and any other value is
				// copied into the icon unchanged.
				if("宠物".equals(relationName)){
					userInfo.setIcon("爱宠");
				}else if("长辈".equals(relationName)){
					userInfo.setIcon("家人");
				}else{
					userInfo.setIcon(cursor.getString(cursor.getColumnIndex("relationship")));
				}
				
				userInfo.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				// The start time is count days before now: a count of 30 subtracts 30 × 86,400,000
				// ms, and the 24L keeps the product in long so that a large count does not
				// overflow int.
				long startTime  = System.currentTimeMillis() - (userInfo.getCount() * 24L * 60 * 60 * 1000);
				String createtime = TimeUtils.Current_To_String(startTime)+" 00:00:00";
				userInfo.setCreatetime(createtime);
				list.add(userInfo);
			}
			cursor.close();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void clearOldData() {
		// Removes every row from the legacy user table that findOldData reads.
		String sql = "DELETE FROM user "+  ";";
		GlobalVariables.db.execSQL(sql);
	}

	@Override
	public int findMaxId(Context context) {
		// Opens the database itself, so this method works even before the caller has called
		// openDB.
		openDB(context);
		//获取最后一条记录的id
		Cursor cursor =  GlobalVariables.db.query("relationsip",
				new String[] { "id", "name",
				"birthday",
				"isstar" ,"icon"}, "isstar" + "=?", new String[] { "1" }, null, null,
				null);
		List<Integer> listId=new ArrayList<Integer>();
		while (cursor.moveToNext()) {
			listId.add(cursor.getInt(cursor.getColumnIndex("id")));
		}
		cursor.close();
		// Returns the id of the last isstar = 1 row the cursor yields, or 1 when there is none;
		// the query sets no ordering, so "last" follows SQLite's return order.
		return  listId.size()==0?1:listId.get(listId.size()-1);
	}

	@Override
	public void updateStarRank(User user) {
		ContentValues values = new ContentValues();
		// Writes only the rank column of the care row whose id matches; other columns and
		// unmatched ids are left alone.
		values.put("rank", user.getRank());
		GlobalVariables.db.update("care", values, "id"+"=?", new String[]{user.getId()+""});
	}
	
}
