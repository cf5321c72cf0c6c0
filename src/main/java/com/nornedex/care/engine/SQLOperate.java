/*
 * Contract for the storage layer that reads and writes User and UserInfoEntity records: adding,
 * deleting and updating rows, star- and care-specific writes, lookups by name, id or relationship,
 * and bulk clearing and refilling of relationship and old data. It also declares openDB(Context)
 * and closeDB for handling the database connection.
 */
package com.nornedex.care.engine;

import android.content.Context;

import com.nornedex.care.entity.User;
import com.nornedex.care.entity.UserInfoEntity;

import java.util.HashMap;
import java.util.List;

public interface SQLOperate {
        public long add(final User user);
        
        public int delete(int id);
        
        /**
         * Overloaded: one version takes a whole relationship list, the other a single user.
         */
        public void update(List<User> list_relationship);
        
        public void update(User user);
        
        public void updateStar(UserInfoEntity entity); 
        
        public void updateStarRank(User user);
        
        public void updateCare(UserInfoEntity entity); 
        
        public List<User> find();
        
        public HashMap<Integer, User> relationShip();
        
        /**
         * The current_time string overload filters star results by a time value; the no-argument
         * overload does not take one.
         */
        public List<User> findStarList(String current_time);
        
        public List<User> findStarList();
        
        public List<UserInfoEntity> findStar();
        
        public int findCount();
        
        public List<UserInfoEntity> findByName(String name); 
        
        /**
         * Two opposite lookups: relation id to name, and name to id.
         */
        public String findRelationShip(int relantionId); 
        
        public int findRelationShip(String name); 
        
        public boolean findById(int id) ;
        
        public int findMaxId(Context mContext);
        
        public List<User> findOldData();
        
        public void deleteRelationShip();
        
        public void addRelationShip(List<User> list_relationship);
        
        public void clearOldData();
        
        public void openDB(Context mContext);
        
        /**
         * Both the column and the value are passed as strings, so one method can check any column.
         */
        public boolean idExist(String columnName,String columnValue);
        
        public long addStar(UserInfoEntity entity);
        
        public void closeDB();
}
