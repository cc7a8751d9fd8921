/*
 * Content provider that takes part in a backup and restore exchange for files in the app's
 * shared_prefs folder. call answers the protocol methods after checkPermission, returning bundles
 * with version 1000 and, where needed, a list of provider URIs to open. The caller then opens
 * those URIs through openFile, which maps them with uriMatcher to handleFiles or
 * openSharedPrefsFile. Incoming restore data is written to a separate preferences_restore.xml,
 * which backup_recover_complete later deletes on the shared executor. query, insert, update,
 * delete and getType do nothing.
 */
package com.huawei.filemanager.clone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.huawei.filemanager.FileManagerApplication;
import com.huawei.utils.PcUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Optional;

public class CloneContentProvider extends ContentProvider {
    private static final String FILE_DESKTOPINSTRUCTION_NAME = "com.huawei.filemanager.desktopinstruction.OOBEFragmentActivity.xml";
    /**
     * -1 is UriMatcher.NO_MATCH, so match returns -1 for any URI not registered below, and
     * openFile then returns null.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(-1);

    static {
        // openFile switches on codes 1, 3 and 4; no path is registered with code 2.
        uriMatcher.addURI("com.huawei.desktop.explorer.CloneContentProvider", "shared_prefs", 1);
        uriMatcher.addURI("com.huawei.desktop.explorer.CloneContentProvider", "oobe", 3);
        uriMatcher.addURI("com.huawei.desktop.explorer.CloneContentProvider", "uniqueid", 4);
    }

    public CloneContentProvider() {
        PcUtils.logDebug("CloneContentProvider", "CloneContentProvider init");
    }

    /**
     * Builds ParcelFileDescriptor flags from the letters of mode: 'w' sets write-only, 'r' ORs in
     * read-only and '+' ORs in append. For example "r" gives MODE_READ_ONLY and "w+" gives
     * MODE_WRITE_ONLY | MODE_APPEND. A null mode throws NullPointerException.
     */
    private int parseModeFlags(String mode) {
        int fileModeFlags = 0;
        if (mode.contains("w")) {
            fileModeFlags = ParcelFileDescriptor.MODE_WRITE_ONLY;
        }
        if (mode.contains("r")) {
            fileModeFlags |= ParcelFileDescriptor.MODE_READ_ONLY;
        }
        return mode.contains("+") ? fileModeFlags | ParcelFileDescriptor.MODE_APPEND : fileModeFlags;
    }

    /**
     * Opens a file in the shared_prefs folder of the data directory for reading. A mode other than
     * exactly "r", a missing file or a failed open each give an empty Optional.
     */
    private Optional<ParcelFileDescriptor> openSharedPrefsFile(String mode, String file) {
        int flagWrite = parseModeFlags(mode);
        try {
            if ("r".equals(mode)) {
                File prefFile = new File(new File(getContext().getDataDir(), "shared_prefs"), file);
                if (prefFile.exists()) {
                    return Optional.ofNullable(ParcelFileDescriptor.open(prefFile, flagWrite));
                }
                return Optional.empty();
            }
        } catch (FileNotFoundException e) {
            PcUtils.logError("CloneContentProvider", "file not found in handleWallpaperFiles!");
        }
        return Optional.empty();
    }

    @Override // android.content.ContentProvider
    public Bundle call(String method, String arg, Bundle extras) {
        Optional<Bundle> backUpStartBundle;
        if (method == null) {
            return null;
        }
        // enforcePermission throws SecurityException for a caller without the read permission,
        // which aborts every branch below. A null method returns before the check.
        checkPermission(getContext());
        if ("backup_start".equals(method)) {
            PcUtils.logDebug("CloneContentProvider", "backup_start,arg:" + arg);
            // Only arg "restore" gets a bundle, with version stored as the string "1000". Any
            // other arg returns null.
            if ("restore".equals(arg)) {
                Bundle bundle = new Bundle();
                bundle.putString("version", String.valueOf(1000));
                backUpStartBundle = Optional.of(bundle);
            } else {
                backUpStartBundle = Optional.empty();
            }
            return backUpStartBundle.orElse(null);
        } else if ("backup_complete".equals(method)) {
            PcUtils.logDebug("CloneContentProvider", "backup_complete,arg:" + arg);
            return super.call(method, arg, extras);
        } else if ("backup_query".equals(method)) {
            PcUtils.logDebug("CloneContentProvider", "backupQuery begin:" + arg);
            Optional<Bundle> backUpQueryBundle;
            // For "backup" the bundle lists the shared_prefs URI, which the caller opens through
            // openFile and its code 1 branch. "restore" gets only the version as an int, and
            // anything else gets null.
            if ("backup".equals(arg)) {
                ArrayList<String> backupList = new ArrayList<>(10);
                backupList.add("content://com.huawei.desktop.explorer.CloneContentProvider/shared_prefs");
                Bundle backupSdbundle = new Bundle();
                backupSdbundle.putInt("version", 1000);
                backupSdbundle.putStringArrayList("openfile_uri_list", backupList);
                PcUtils.logDebug("CloneContentProvider", "backupQuery end:" + arg);
                backUpQueryBundle = Optional.of(backupSdbundle);
            } else if ("restore".equals(arg)) {
                Bundle queryBundle = new Bundle();
                queryBundle.putInt("version", 1000);
                backUpQueryBundle = Optional.of(queryBundle);
            } else {
                PcUtils.logDebug("CloneContentProvider", "nothing will be return in backupQuery restore");
                backUpQueryBundle = Optional.empty();
            }
            return backUpQueryBundle.orElse(null);
        } else if ("backup_recover_start".equals(method)) {
            PcUtils.logDebug("CloneContentProvider", "backupRecoverStart begin!");
            if (extras == null) {
                PcUtils.logWarning("CloneContentProvider", "backupRecoverStart, extras is null");
                return (Bundle) Optional.empty().orElse(null);
            }
            Bundle recoverSdbundle = new Bundle();
            // getInt returns 0 when the key is absent, so a bundle without a version is permitted.
            // Example: version 1000 gives permit true plus the URI list, while 1001 gives permit
            // false and no list.
            int version = extras.getInt("version");
            boolean permit = version <= 1000;
            recoverSdbundle.putBoolean("permit", permit);
            if (permit) {
                ArrayList<String> recoverList = new ArrayList<>(10);
                recoverList.add("content://com.huawei.desktop.explorer.CloneContentProvider/shared_prefs");
                recoverSdbundle.putStringArrayList("openfile_uri_list", recoverList);
            } else {
                PcUtils.logDebug("CloneContentProvider", "new phone doesn't support clone,pls check version and storage permission,version:" + version);
            }
            PcUtils.logDebug("CloneContentProvider", "backupRecoverStart end!");
            return Optional.of(recoverSdbundle).orElse(null);
        } else if ("backup_recover_complete".equals(method)) {
            PcUtils.logDebug("CloneContentProvider", "backupRecoverComplete");
            // Deletion runs on the shared executor, so call returns null before the restore file
            // is gone.
            FileManagerApplication.executor.execute(new RestoreFileDeleter());
            return null;
        } else {
            return super.call(method, arg, extras);
        }
    }

    public void checkPermission(Context context) {
        // With a null context, or no read permission declared for the provider, it only logs a
        // warning and returns without calling enforcePermission.
        if (context == null) {
            PcUtils.logWarning("CloneContentProvider", "checkPermission: context is null.");
            return;
        }
        int tempCallingUid = Binder.getCallingUid();
        int tempCallingPid = Binder.getCallingPid();
        String readPermission = getReadPermission();
        if (readPermission == null) {
            PcUtils.logWarning("CloneContentProvider", "There is no readPermission:com.huawei.desktop.explorer.READ_BACKUP_PROVIDER");
            return;
        }
        context.enforcePermission(readPermission, tempCallingPid, tempCallingUid, "Permission Denial: reading  from pid =" + Binder.getCallingPid() + ", uid =" + Binder.getCallingUid() + " requires " + readPermission);
    }

    @Override // android.content.ContentProvider
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override // android.content.ContentProvider
    public String getType(Uri uri) {
        return null;
    }

    @Override // android.content.ContentProvider
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override // android.content.ContentProvider
    public boolean onCreate() {
        return true;
    }

    @Override // android.content.ContentProvider
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        ParcelFileDescriptor fd;
        PcUtils.logDebug("CloneContentProvider", "openFile, uri: " + uri + ", mode: " + mode);
        // Code 1 (shared_prefs) goes to handleFiles. Codes 3 (oobe) and 4 (uniqueid) each open one
        // fixed file through openSharedPrefsFile, and -1 or any other code gives null.
        int code = uriMatcher.match(uri);
        if (code == 1) {
            fd = handleFiles(mode);
        } else if (code == 3) {
            fd = openSharedPrefsFile(mode, FILE_DESKTOPINSTRUCTION_NAME).orElse(null);
        } else if (code != 4) {
            fd = null;
        } else {
            fd = openSharedPrefsFile(mode, "PC_Device_display_uniqueId.xml").orElse(null);
        }
        return fd;
    }

    @Override // android.content.ContentProvider
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override // android.content.ContentProvider
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Mode "r" opens PhoenixCommon.xml, or returns null if that file is absent. Other modes target
     * the restore file and first create shared_prefs if needed. A mode with '+' makes sure the
     * file exists but returns null. A mode with 'w' deletes any old file and creates a fresh one
     * before opening it. Any other mode opens the file as it is. Example: "w" with an existing
     * restore file deletes it, recreates it and returns a write-only descriptor.
     */
    private ParcelFileDescriptor handleFiles(String mode) {
        PcUtils.logDebug("CloneContentProvider", "handleFiles start,mode:" + mode);
        int flagWrite = parseModeFlags(mode);
        try {
            if ("r".equals(mode)) {
                File phoenixFile = new File(new File(getContext().getDataDir(), "shared_prefs"), "PhoenixCommon.xml");
                if (phoenixFile.exists()) {
                    return ParcelFileDescriptor.open(phoenixFile, flagWrite);
                }
                return null;
            }
            File root = new File(getContext().getDataDir(), "shared_prefs");
            // mkdirs is tried only when the folder is missing. If it fails, no file can be placed
            // there, so null is returned.
            if (!root.exists() && !root.mkdirs()) {
                PcUtils.logWarning("CloneContentProvider", "restore failed. folder doesn't exist and can't create shared_prefs");
                return null;
            }
            File restoreFile = new File(root, "com.huawei.desktop.explorer.preferences_restore.xml");
            boolean canCreate = true;
            if (mode.contains("+")) {
                if (!restoreFile.exists() && !restoreFile.createNewFile()) {
                    canCreate = false;
                }
                if (canCreate) {
                    PcUtils.logWarning("CloneContentProvider", "restoreFile exist or create success!");
                } else {
                    PcUtils.logWarning("CloneContentProvider", "restore failed. file doesn't exist and can't create new file in append mode");
                }
                return null;
            } else if (mode.contains("w")) {
                boolean toDelete = true;
                // A failed delete returns null instead of opening the old content. With no file
                // present, toDelete stays true and a new file is created.
                if (restoreFile.exists()) {
                    if (!restoreFile.delete()) {
                        toDelete = false;
                    }
                    if (!toDelete) {
                        PcUtils.logWarning("CloneContentProvider", "restoreFile delete failed");
                    }
                } else {
                    PcUtils.logWarning("CloneContentProvider", "restoreFile doesn't exists");
                }
                if (!toDelete) {
                    return null;
                }
                // The createNewFile result is only logged. The open below needs the file to exist
                // because the flags never include MODE_CREATE.
                PcUtils.logDebug("CloneContentProvider", "Create new file: " + restoreFile.createNewFile());
            } else {
                PcUtils.logDebug("CloneContentProvider", "It doesn't need process other mode!");
            }
            return ParcelFileDescriptor.open(restoreFile, flagWrite);
        } catch (FileNotFoundException e) {
            PcUtils.logError("CloneContentProvider", "file not found in ParcelFileDescriptor!");
        } catch (IOException e) {
            PcUtils.logError("CloneContentProvider", "IOException in ParcelFileDescriptor");
        }
        return null;
    }

    /**
     * Removes the restore file once a recovery completes. A missing file is skipped, and a failed
     * delete is only logged. As an inner class it uses the enclosing provider's getContext to find
     * the data directory.
     */
    class RestoreFileDeleter implements Runnable {
        @Override // java.lang.Runnable
        public void run() {
            File file = new File(new File(CloneContentProvider.this.getContext().getDataDir(), "shared_prefs"), "com.huawei.desktop.explorer.preferences_restore.xml");
            if (file.exists()) {
                if (file.delete()) {
                    PcUtils.logDebug("CloneContentProvider", "delete success:com.huawei.desktop.explorer.preferences_restore.xml");
                } else {
                    PcUtils.logWarning("CloneContentProvider", "delete fail:com.huawei.desktop.explorer.preferences_restore.xml");
                }
            }
        }
    }
}
