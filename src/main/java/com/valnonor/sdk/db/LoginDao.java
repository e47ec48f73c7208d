package com.valnonor.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnonor.sdk.domain.LoggedUser;
import com.valnonor.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class LoginDao {
  private DBHelper dbHelper;

  public static final String DATABASE_NAME = "valnonor.db";
  public static final String TABLE_NAME = "login";
  public static final String COLUMN_NAME_USERNAME = "username";
  public static final String COLUMN_NAME_PASSWORD = "password";
  public static final String COLUMN_NAME_TIME = "time";

  public static final String SQL_CREATE_ENTRIES =
    "CREATE TABLE " + TABLE_NAME + " (" +
      COLUMN_NAME_USERNAME + " TEXT PRIMARY KEY," +
      COLUMN_NAME_PASSWORD + " TEXT," +
      COLUMN_NAME_TIME + " TEXT" +
      ")";

  public static final String SQL_DELETE_ENTRIES =
    "DROP TABLE IF EXISTS " + TABLE_NAME;

  public LoginDao(Context context) {
    dbHelper = new DBHelper(context);
  }

  public long addUser(SQLiteDatabase db, String username, String password) {
    // Create a new map of values, where column names are the keys
    ContentValues values = new ContentValues();
    values.put(COLUMN_NAME_USERNAME, username);
    values.put(COLUMN_NAME_PASSWORD, password);
    values.put(COLUMN_NAME_TIME, System.currentTimeMillis());

    // Insert the new row, returning the row ID of the new row or -1 on failure
    return db.insert(TABLE_NAME, null, values);
  }

  public void deleteUser(String username) {

    // Define 'where' part of query.
    String selection = COLUMN_NAME_USERNAME + " = ?";
    // Specify arguments in placeholder order.
    String[] selectionArgs = {username};
    // Issue SQL statement.
    int deletedRows = dbHelper.getWritableDatabase().delete(TABLE_NAME, selection, selectionArgs);

    Logger.msg("删除历史登录：" + deletedRows + " " + username);
  }

  public List<LoggedUser> getHistoryUsers() {
    List<LoggedUser> loggedUsers = new ArrayList<>();

    SQLiteDatabase db = dbHelper.getWritableDatabase();

    // How you want the results sorted in the resulting Cursor
    String sortOrder =
      COLUMN_NAME_TIME + " DESC";

    Cursor c = db.query(
      TABLE_NAME,  // The table to query
      null,             // The array of columns to return (pass null to get all)
      null,              // The columns for the WHERE clause
      null,          // The values for the WHERE clause
      null,                   // don't group the rows
      null,                   // don't filter by row groups
      sortOrder,               // The sort order
      "10"
    );

    while (c.moveToNext()) {
      LoggedUser user = new LoggedUser();
      user.username = c.getString(c.getColumnIndex(LoginDao.COLUMN_NAME_USERNAME));
      user.password = c.getString(c.getColumnIndex(LoginDao.COLUMN_NAME_PASSWORD));
      loggedUsers.add(user);
    }
    c.close();
    dbHelper.close();

    return loggedUsers;
  }

  public LoggedUser getLastUser() {
    LoggedUser user = new LoggedUser();
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    // How you want the results sorted in the resulting Cursor
    String sortOrder =
      COLUMN_NAME_TIME + " DESC";

    Cursor c = db.query(
      TABLE_NAME,  // The table to query
      null,             // The array of columns to return (pass null to get all)
      null,              // The columns for the WHERE clause
      null,          // The values for the WHERE clause
      null,                   // don't group the rows
      null,                   // don't filter by row groups
      sortOrder,               // The sort order
      "1"
    );

    while (c.moveToNext()) {
      user.username = c.getString(c.getColumnIndex(LoginDao.COLUMN_NAME_USERNAME));
      user.password = c.getString(c.getColumnIndex(LoginDao.COLUMN_NAME_PASSWORD));
    }
    c.close();
    dbHelper.close();

    return user;
  }

  public void saveUser(String username, String password) {

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    long newRowId = addUser(db, username, password);

    if (newRowId == -1) {
      int updateCount = updateUser(db, username, password);
      Logger.msg("更新用户：" + updateCount + " " + username);
    } else {
      Logger.msg("增加账号：" + username);
    }

    dbHelper.close();
  }

  public int updateUser(SQLiteDatabase db, String username, String password) {
    ContentValues values = new ContentValues();
    values.put(LoginDao.COLUMN_NAME_USERNAME, username);
    values.put(LoginDao.COLUMN_NAME_PASSWORD, password);
    values.put(LoginDao.COLUMN_NAME_TIME, System.currentTimeMillis());

    // Which row to update, based on the username
    String selection = LoginDao.COLUMN_NAME_USERNAME + " = ?";
    String[] selectionArgs = {username};

    int count = db.update(
      LoginDao.TABLE_NAME,
      values,
      selection,
      selectionArgs);

    return count;
  }
}
