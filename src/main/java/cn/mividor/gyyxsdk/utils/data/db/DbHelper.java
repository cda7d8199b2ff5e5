/*
 * Keeps the accounts that have logged in on this device in one SQLite table keyed by account, with
 * a loginOrder counter so lists come back newest first. A lazily created singleton owns one
 * SQLiteOpenHelper bound to the application context. Every public method is synchronized on that
 * instance, so reads and the read-then-insert in saveUserInfo never interleave across threads.
 * Callers pass any Context each time; db() reopens the helper only when the application context
 * differs from the one used last.
 */
package cn.mividor.gyyxsdk.utils.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的已登录账号（SQLite），按最近登录排序
 */
public class DbHelper {
    private static final String DB_NAME = "gyyx_sdk_user.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "user_info";
    /**
     * The order here matters: getUserInfoList reads these columns by index 0 to 4.
     */
    private static final String[] COLUMNS = {"account", "maskUserId", "token", "loginType", "realNameState"};

    private static DbHelper instance;
    /**
     * Created lazily in db(); the old helper is closed and replaced when the application context
     * changes.
     */
    private SQLiteOpenHelper openHelper;
    private Context appContext;

    private DbHelper() {
    }

    /**
     * Synchronized on the class, so two first calls made at the same time still create only one
     * instance.
     */
    public static synchronized DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper();
        }
        return instance;
    }

    /**
     * Application contexts are compared by identity. Normally it is the same object every time, so
     * the helper is built once per process.
     */
    private synchronized SQLiteDatabase db(Context context) {
        // 应用上下文变化时（如测试中换了 Application）重新打开
        if (openHelper == null || appContext != context.getApplicationContext()) {
            if (openHelper != null) {
                openHelper.close();
            }
            appContext = context.getApplicationContext();
            openHelper = new SQLiteOpenHelper(appContext, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // onCreate runs only for a new database file and onUpgrade does nothing, so a
                    // column change takes effect only after raising DB_VERSION and adding upgrade
                    // steps.
                    db.execSQL("CREATE TABLE " + TABLE + " (account TEXT PRIMARY KEY, maskUserId TEXT, token TEXT,"
                            + " loginType TEXT, realNameState TEXT, loginOrder INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // getWritableDatabase creates or opens the file on first use, so the first call may do
        // disk work on the calling thread.
        return openHelper.getWritableDatabase();
    }

    /**
     * 保存（按账号覆盖）并设为最近登录；未传实名状态时保留原有的
     */
    public synchronized void saveUserInfo(Context context, UserInfo userInfo) {
        // The row key is the account, or maskUserId when the account is empty. If both are empty,
        // nothing is saved.
        String key = TextUtils.isEmpty(userInfo.getAccount()) ? userInfo.getMaskUserId() : userInfo.getAccount();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SQLiteDatabase db = db(context);
        String realNameState = userInfo.getRealNameState();
        // Null means "not given" and keeps the stored state; an empty string is a real value and
        // overwrites it.
        if (realNameState == null) {
            Cursor cursor = db.query(TABLE, new String[]{"realNameState"}, "account = ?", new String[]{key}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    realNameState = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        long order = 1;
        // The order is one above the current maximum, so a re-saved account moves to the top: with
        // rows at 1, 2 and 3 the next save gets 4.
        Cursor max = db.query(TABLE, new String[]{"MAX(loginOrder)"}, null, null, null, null, null);
        try {
            if (max.moveToFirst()) {
                order = max.getLong(0) + 1;
            }
        } finally {
            max.close();
        }
        ContentValues values = new ContentValues();
        values.put("account", key);
        values.put("maskUserId", userInfo.getMaskUserId());
        values.put("token", userInfo.getToken());
        values.put("loginType", userInfo.getLoginType());
        values.put("realNameState", realNameState);
        values.put("loginOrder", order);
        // CONFLICT_REPLACE deletes any row with the same account and inserts this one, so token,
        // login type and order are all overwritten together.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 最近一次登录的账号，没有时为 null
     */
    public synchronized UserInfo getLastTimeLoginAccount(Context context) {
        List<UserInfo> list = getUserInfoList(context);
        // Reuses the full ordered query; the first element holds the highest loginOrder.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 全部账号，最近登录的在前
     */
    public synchronized List<UserInfo> getUserInfoList(Context context) {
        List<UserInfo> list = new ArrayList<>();
        // Sorted by loginOrder DESC so the most recent login comes first; loginOrder itself is not
        // copied into UserInfo.
        Cursor cursor = db(context).query(TABLE, COLUMNS, null, null, null, null, "loginOrder DESC");
        try {
            while (cursor.moveToNext()) {
                UserInfo info = new UserInfo();
                // The account column holds the row key, so a row saved under maskUserId reports
                // that id as its account too.
                info.setAccount(cursor.getString(0));
                info.setMaskUserId(cursor.getString(1));
                info.setToken(cursor.getString(2));
                info.setLoginType(cursor.getString(3));
                info.setRealNameState(cursor.getString(4));
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Updates every row whose token matches. Zero matches change nothing, and the login order
     * stays as it was.
     */
    public synchronized void updateUserRealNameStateWithToken(Context context, String token, String state) {
        ContentValues values = new ContentValues();
        values.put("realNameState", state);
        db(context).update(TABLE, values, "token = ?", new String[]{String.valueOf(token)});
    }

    /**
     * Matches on the maskUserId column, updating all rows with that id and leaving their login
     * order unchanged.
     */
    public synchronized void updateUserRealNameState(Context context, String maskUserId, String state) {
        ContentValues values = new ContentValues();
        values.put("realNameState", state);
        db(context).update(TABLE, values, "maskUserId = ?", new String[]{String.valueOf(maskUserId)});
    }
}
