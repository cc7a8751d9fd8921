/*
 * Stores and looks up device connection records, keeping each device address only as AES-GCM
 * ciphertext plus IV, both hex encoded, under one keystore alias. A single lazily built instance
 * shares one helper and one database field. Each public method that touches the database holds the
 * static LOCK and closes the database before returning. Because addresses are encrypted, finding a
 * device by address means decrypting rows page by page and comparing them in memory.
 * addOrUpdateRecord picks insertDevice or updateDevice from that lookup, and updateDevice repeats
 * the lookup to get the row id it writes to.
 */
package com.huawei.filemanager.desktopinstruction.crypto;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.android.airsharing.util.UtilMethod;
import com.huawei.filemanager.FileManagerApplication;
import com.huawei.filemanager.helpers.TipsJumpHelper;
import com.huawei.utils.PcUtils;

import java.util.Optional;

/**
 * Database Manager
 */
public class DataBaseManager {
    /**
     * Guards the shared database field. Java monitors are reentrant, so addOrUpdateRecord and
     * updateDevice can call queryDevice while already holding it.
     */
    private static final Object LOCK = new Object();
    private static final String TAG = "DataBaseManager";
    /**
     * Names the keystore key used both to encrypt addresses on write and to decrypt them on read;
     * rows encrypted under any other key cannot be matched or read back.
     */
    private static final String KEY_ALIAS = "com.huawei.desktop.explorer.DataBaseManager";
    private static final String TABLE_NAME = "ConnectionRecord";
    private static final String ID = "id";
    private static final String DEV_ADDRESS = "devAddress";
    private static final String DEV_ADDRESS_IV = "devAddressIv";
    private static final String DEV_NAME = "devName";
    private static final String DEV_PRIORITY = "devPriority";
    private static final String DEV_CAPABILITY = "devCapability";
    private static final String DEV_TYPE = "devType";
    private static final String CONNECTION_STATUS = "connectStatus";
    private static final String CONNECTION_TIME = "connectTime";
    private static final String IS_DLNA = "isDlna";
    private ConnectionDbHelper dbHelper;
    /**
     * Assigned by openDb and closed by closeDb around each operation; between calls it still
     * refers to the closed instance.
     */
    private SQLiteDatabase database;
    private AesGcmEncryptor addressEncryptor;
    private DeCryptor cryptor;

    /**
     * Private, so the only instance is the one in SingletonHolder, built with the application
     * context.
     */
    private DataBaseManager() {
        dbHelper = new ConnectionDbHelper(FileManagerApplication.getAppContext());
        addressEncryptor = new AesGcmEncryptor();
        cryptor = new DeCryptor();
        PcUtils.logDebug(TAG, "DataBaseManager success.");
    }

    private void closeDb() {
        try {
            if (database != null) {
                database.close();
            }
        } catch (SQLException sqlException) {
            PcUtils.logError(TAG, "closeDb error!");
        }
    }

    /**
     * Builds a DeviceBean from the cursor's current row, taking the already decrypted address in
     * place of the stored ciphertext. A blank address gives empty, and the cursor must already be
     * positioned on a row.
     */
    private Optional<DeviceBean> readDevice(Cursor cursor, String devAddress) {
        if (TipsJumpHelper.isBlankString(devAddress)) {
            return Optional.empty();
        }
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setId(cursor.getInt(cursor.getColumnIndex(ID)));
        deviceBean.setDevName(cursor.getString(cursor.getColumnIndex(DEV_NAME)));
        deviceBean.setDevAddress(devAddress);
        deviceBean.setDevPriority(cursor.getInt(cursor.getColumnIndex(DEV_PRIORITY)));
        deviceBean.setDevCapability(cursor.getInt(cursor.getColumnIndex(DEV_CAPABILITY)));
        deviceBean.setDevType(cursor.getInt(cursor.getColumnIndex(DEV_TYPE)));
        deviceBean.setConnectStatus(cursor.getInt(cursor.getColumnIndex(CONNECTION_STATUS)));
        deviceBean.setConnectTime(cursor.getString(cursor.getColumnIndex(CONNECTION_TIME)));
        deviceBean.setIsDlna(cursor.getInt(cursor.getColumnIndex(IS_DLNA)));
        return Optional.of(deviceBean);
    }

    /**
     * 单例获取对象
     *
     * @return DataBaseManager
     */
    public static DataBaseManager getInstance() {
        // The holder class is initialized on the first call, so the instance is created once and
        // only when first needed.
        return SingletonHolder.INSTANCE;
    }

    /**
     * If getWritableDatabase throws, the error is logged and database keeps its previous value.
     */
    private void openDb() {
        if (dbHelper != null) {
            try {
                database = dbHelper.getWritableDatabase();
            } catch (SQLException sqlException) {
                PcUtils.logError(TAG, "openDb error!");
            }
        }
    }

    /**
     * add or update record to sqlite database
     *
     * @param deviceBean device record to add or update
     */
    public void addOrUpdateRecord(DeviceBean deviceBean) {
        if (deviceBean == null) {
            return;
        }

        // Holding LOCK across the lookup and the write stops another caller of this class from
        // adding the same address in between.
        synchronized (LOCK) {
            Optional<DeviceBean> deviceBeanFind = queryDevice(deviceBean.getDevAddress());
            if (deviceBeanFind.isPresent()) {
                updateDevice(deviceBean);
            } else {
                insertDevice(deviceBean);
            }
        }
    }

    /**
     * getLastConnectDevice
     *
     * @return DeviceBean
     */
    public Optional<DeviceBean> getLastConnectDevice() {
        synchronized (LOCK) {
            openDb();
            // connectTime is a TEXT column, so DESC orders by string comparison, and the first row
            // is the one whose time string sorts highest.
            String orderBy = CONNECTION_TIME + " DESC";
            String devAddress = null;
            try (Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, orderBy)) {
                // With no rows devAddress stays null, which the blank check below turns into an
                // empty result.
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    // The stored hex ciphertext and IV are converted back to bytes and decrypted.
                    // A decryption failure returns an empty string, which also leads to an empty
                    // result.
                    devAddress = cryptor.decrypt(KEY_ALIAS, UtilMethod.hexStringToByteArray(
                            cursor.getString(cursor.getColumnIndex(DEV_ADDRESS))), UtilMethod.hexStringToByteArray(
                            cursor.getString(cursor.getColumnIndex(DEV_ADDRESS_IV))));
                }
                if (TipsJumpHelper.isBlankString(devAddress)) {
                    return Optional.empty();
                }
                // The cursor is still on the first row, so readDevice reads that row's remaining
                // columns.
                return readDevice(cursor, devAddress);
            } catch (SQLException sqlException) {
                PcUtils.logWarning(TAG, "getLastConnectDevice error:" + sqlException);
                return Optional.empty();
            } finally {
                // The try-with-resources closes the cursor and this finally closes the database,
                // whichever way the block exits.
                closeDb();
            }
        }
    }

    /**
     * insert one record to sqlite database
     *
     * @param deviceBean device record to add
     * @return result
     */
    public boolean insertDevice(DeviceBean deviceBean) {
        PcUtils.logDebug(TAG, "insertDevice enter.");

        synchronized (LOCK) {
            openDb();
            long rowChg;
            // The address is encrypted before any row is built. If encryption fails, the database
            // is closed and nothing is written.
            Optional<AesGcmEncryptor.EncryptedData> encryptedDataOptional = addressEncryptor.encrypt(KEY_ALIAS,
                    deviceBean.getDevAddress());
            if (!encryptedDataOptional.isPresent()) {
                closeDb();
                PcUtils.logDebug(TAG, "updateConnectionRcd, failed to encrypt encryptId.");
                return false;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(DEV_NAME, deviceBean.getDevName());
            contentValues.put(DEV_ADDRESS, UtilMethod.toHexString(encryptedDataOptional.get().getCipherText()));
            contentValues.put(DEV_ADDRESS_IV, UtilMethod.toHexString(encryptedDataOptional.get().getIv()));
            contentValues.put(DEV_PRIORITY, deviceBean.getDevPriority());
            contentValues.put(DEV_CAPABILITY, deviceBean.getDevCapability());
            contentValues.put(DEV_TYPE, deviceBean.getDevType());
            contentValues.put(CONNECTION_STATUS, deviceBean.getConnectStatus());
            contentValues.put(CONNECTION_TIME, deviceBean.getConnectTime());
            contentValues.put(IS_DLNA, deviceBean.getIsDlna());
            try {
                // insert returns the new row id, or -1 when it fails; an SQLException is mapped to
                // 0, so only rowChg > 0 counts as success.
                rowChg = database.insert(TABLE_NAME, null, contentValues);
            } catch (SQLException sqlException) {
                PcUtils.logError(TAG, "insertDevice SQLException error:" + sqlException);
                rowChg = 0;
            } finally {
                closeDb();
            }
            return rowChg > 0;
        }
    }

    /**
     * query one record from sqlite database
     *
     * @param deviceAddress device address to query
     * @return DeviceBean result
     */
    public Optional<DeviceBean> queryDevice(String deviceAddress) {
        // A blank or null address is rejected before the lock is taken.
        if (TipsJumpHelper.isBlankString(deviceAddress)) {
            PcUtils.logDebug(TAG, "queryDevice deviceAddress is null return.");
            return Optional.empty();
        }
        synchronized (LOCK) {
            openDb();
            Cursor cursor = null;
            try {
                int sumRows = 0;
                // Reads the table 100 rows at a time, ordered by connectTime, decrypting each
                // address and comparing it with the plain-text argument. For example, 230 rows are
                // read at offsets 0, 100 and 200; the last page returns 30 rows, and if none
                // matched the method returns empty.
                do {
                    cursor = database.rawQuery("SELECT * FROM ConnectionRecord "
                                    + "ORDER BY connectTime LIMIT ? OFFSET ?",
                            new String[]{String.valueOf(100), String.valueOf(sumRows)});
                    int rows = cursor.getCount();
                    sumRows += rows;
                    while (cursor.moveToNext()) {
                        byte[] deviceCipherAddress = UtilMethod.hexStringToByteArray(cursor.getString(
                                cursor.getColumnIndex(DEV_ADDRESS)));
                        byte[] deviceIv = UtilMethod.hexStringToByteArray(cursor.getString(
                                cursor.getColumnIndex(DEV_ADDRESS_IV)));

                        String devAddress = cryptor.decrypt(KEY_ALIAS, deviceCipherAddress, deviceIv);
                        if ("".equals(devAddress)) {
                            return Optional.empty();
                        }

                        // On a match the cursor is still on that row; the finally block closes it
                        // only after readDevice has read it.
                        if (deviceAddress.equals(devAddress)) {
                            return readDevice(cursor, devAddress);
                        }
                    }
                    // Each page's cursor is closed here before the next query replaces the
                    // variable; the finally block covers the early returns.
                    cursor.close();

                    // A page shorter than 100 rows means the end of the table. When the row count
                    // is an exact multiple of 100, one extra query returns 0 rows and ends the
                    // loop.
                    if (rows != 100) {
                        return Optional.empty();
                    }
                } while (true);
            } catch (SQLException sqlException) {
                PcUtils.logError(TAG, "queryDevice SQLException error:" + sqlException);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDb();
            }
            return Optional.empty();
        }
    }

    /**
     * update one record to sqlite database
     *
     * @param deviceBean device record update
     * @return true if a row changed
     */
    public boolean updateDevice(DeviceBean deviceBean) {
        PcUtils.logDebug(TAG, "updateDevice enter.");
        synchronized (LOCK) {
            // Finds the existing row by decrypted address to get its id. queryDevice closes the
            // database when it returns, so the database is opened again below.
            Optional<DeviceBean> deviceBeanOld = queryDevice(deviceBean.getDevAddress());
            if (!deviceBeanOld.isPresent()) {
                return false;
            }

            openDb();
            int rowChg;
            Optional<AesGcmEncryptor.EncryptedData> encryptedDataOptional = addressEncryptor.encrypt(KEY_ALIAS,
                    deviceBean.getDevAddress());
            if (!encryptedDataOptional.isPresent()) {
                closeDb();
                PcUtils.logDebug(TAG, "updateConnectionRcd, failed to encrypt encryptId.");
                return false;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(DEV_NAME, deviceBean.getDevName());
            contentValues.put(DEV_ADDRESS, UtilMethod.toHexString(encryptedDataOptional.get().getCipherText()));
            contentValues.put(DEV_ADDRESS_IV, UtilMethod.toHexString(encryptedDataOptional.get().getIv()));
            contentValues.put(DEV_PRIORITY, deviceBean.getDevPriority());
            contentValues.put(DEV_CAPABILITY, deviceBean.getDevCapability());
            contentValues.put(DEV_TYPE, deviceBean.getDevType());
            contentValues.put(CONNECTION_STATUS, deviceBean.getConnectStatus());
            contentValues.put(CONNECTION_TIME, deviceBean.getConnectTime());
            contentValues.put(IS_DLNA, deviceBean.getIsDlna());
            // The old id is written back unchanged and the WHERE clause matches that id, so the
            // same row is overwritten with the new fields and a newly encrypted address and IV.
            contentValues.put(ID, deviceBeanOld.get().getId());
            try {
                rowChg = database.update(TABLE_NAME, contentValues, ID + " = ?",
                        new String[]{String.valueOf(deviceBeanOld.get().getId())});
            } catch (SQLException sqlException) {
                PcUtils.logError(TAG, "updateDevice SQLException error:" + sqlException);
                return false;
            } finally {
                closeDb();
            }
            PcUtils.logDebug(TAG, "updateDevice end, rowChg=" + rowChg);
            // update returns the number of rows changed, so any nonzero count is reported as
            // success.
            return rowChg != 0;
        }
    }

    private static class SingletonHolder {
        static final DataBaseManager INSTANCE = new DataBaseManager();
    }
}
