/*
 * Creates and versions the SQLite file that holds one row per remembered device connection; the
 * device address is stored encrypted, with its IV in a separate column. Any version change, up or
 * down, drops this table and three other named tables and then recreates the current schema, so
 * stored records do not survive a schema change. SQL errors are logged and not rethrown.
 */
package com.huawei.filemanager.desktopinstruction.crypto;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.utils.PcUtils;

/**
 * sqlite helper
 */
public class ConnectionDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "DataBaseHelper";
    /**
     * Changing this number makes SQLiteOpenHelper run onUpgrade or onDowngrade, and both of them
     * delete all stored rows.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "connectionRecord.db";
    private static final String TABLE_NAME = "ConnectionRecord";
    private static final String ID = "id";
    private static final String DEV_ADDRESS = "devAddress"; // 地址密文
    private static final String DEV_ADDRESS_IV = "devAddressIv"; // 地址IV参数
    private static final String DEV_NAME = "devName";
    private static final String DEV_PRIORITY = "devPriority";
    private static final String DEV_CAPABILITY = "devCapability";
    private static final String DEV_TYPE = "devType";
    private static final String CONNECTION_STATUS = "connectStatus";
    private static final String CONNECTION_TIME = "connectTime";
    private static final String IS_DLNA = "isDlna";

    public ConnectionDbHelper(Context context) {
        // 当调用getWritableDatabase() 或 getReadableDatabase()方法时则创建一个数据库
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        PcUtils.logInfo(TAG, "DBHelper in");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null) {
            PcUtils.logError(TAG, "onCreate sqLiteDatabase is null");
            return;
        }

        // The UNIQUE constraint applies to the stored hex ciphertext, not to the plain address.
        // connectStatus and isDlna default to 0 when an insert omits them, and connectTime is
        // stored as text.
        String createTableSql =
                "CREATE TABLE if not exists " + TABLE_NAME + " ( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        DEV_ADDRESS + " STRING UNIQUE NOT NULL," + DEV_ADDRESS_IV + " STRING," + DEV_NAME + " STRING," +
                        DEV_PRIORITY + " INTEGER," + DEV_CAPABILITY + " INTEGER," + DEV_TYPE + " INTEGER," +
                        CONNECTION_STATUS + " INTEGER DEFAULT (0) ," + CONNECTION_TIME + " TEXT," +
                        IS_DLNA + " INTEGER DEFAULT (0) )";

        try {
            PcUtils.logInfo(TAG, "onCreate enter");
            // "if not exists" lets this run without error when the table survived a drop that
            // failed.
            sqLiteDatabase.execSQL(createTableSql);
        } catch (SQLException e) {
            PcUtils.logError(TAG, "onCreate error");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            PcUtils.logError(TAG, "onDowngrade db is null");
            return;
        }
        try {
            PcUtils.logInfo(TAG, "onDowngrade enter");
            // Drops three other table names as well as the current one. If a drop fails the rest
            // are skipped, but onCreate still runs afterwards.
            db.execSQL("DROP TABLE IF EXISTS ConnectionRecordTable");
            db.execSQL("DROP TABLE IF EXISTS MirrorConnectionRecordTable");
            db.execSQL("DROP TABLE IF EXISTS DlnaConnectionRecordTable");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        } catch (SQLException e) {
            PcUtils.logError(TAG, "onDowngrade error");
        }
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            PcUtils.logError(TAG, "onUpgrade db is null");
            return;
        }
        try {
            PcUtils.logInfo(TAG, "onUpgrade enter");
            // Follows the same steps as onDowngrade. oldVersion and newVersion are not consulted,
            // so every upgrade discards the stored records.
            db.execSQL("DROP TABLE IF EXISTS ConnectionRecordTable");
            db.execSQL("DROP TABLE IF EXISTS MirrorConnectionRecordTable");
            db.execSQL("DROP TABLE IF EXISTS DlnaConnectionRecordTable");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        } catch (SQLException e) {
            PcUtils.logError(TAG, "onUpgrade error");
        }
        onCreate(db);
    }
}
