package com.huawei.screenperception.scene;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;

import com.huawei.android.os.SystemPropertiesEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Singleton that collects one perception run in currentResult. While the beta switch is on, each
 * finished run is encrypted and zipped to external storage on a scheduled thread.
 */
public class RuntimeDataManager {
    private static final int MAX_CHUNK_SIZE = 180;
    private static final String UPLOAD_DIR = "upload";
    private static final String ZIP_SUFFIX = ".zip";
    private static final String PUBLIC_KEY_FILE = "public.key";
    private static final String TXT_SUFFIX = ".txt";
    private static final String JPG_SUFFIX = ".jpg";
    private static final String LOG_TAG = "RuntimeDataManager";
    private static final String LINE_BREAK = "\r\n";
    private static final int THREAD_POOL_SIZE = 3;
    private static final int DELAY_SECONDS = 2;
    private static final String BETA_SWITCH_KEY = "perception_icon_enable";

    private ScheduledExecutorService scheduler;

    private PerceptionResult currentResult;

    /**
     * Static and written into every header. It stays null, printed as "null", until
     * regenerateConnectId runs.
     */
    private static UUID connectId;

    public static RuntimeDataManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Rebuilt on every PerceptionResult.toString call, so it shows the connectId at save time, not
     * at capture time.
     */
    private static String buildInfoHeader() {
        final Context context = ConfigManager.getInstance().getAppContext();
        StringBuilder sb = new StringBuilder();
        sb.append("type:hopping").append(System.lineSeparator());
        sb.append("model:").append(Build.MODEL).append(System.lineSeparator());
        sb.append("version:").append(Build.DISPLAY).append(System.lineSeparator());
        sb.append("deviceId:").append("").append(System.lineSeparator());
        sb.append("packageVersion:").append(getAppVersionName(context)).append(System.lineSeparator());
        sb.append("connectId:").append(RuntimeDataManager.connectId).append(System.lineSeparator());
        sb.append("aarVersion:").append("1.0.0.10").append(System.lineSeparator());
        return sb.toString();
    }

    /**
     * Returns an empty array when the asset cannot be opened or read, and runSave treats that as
     * having no key.
     */
    private byte[] readPublicKey() {
        InputStream publicKeyStream = null;
        byte[] publicKeyBytes = new byte[0];
        try {
            publicKeyStream = ConfigManager.getInstance().getAppContext().getAssets().open(PUBLIC_KEY_FILE);
            publicKeyBytes = IoUtils.readAllBytes(publicKeyStream);
        } catch (IOException e) {
            ScreenLogger.warn(LOG_TAG, "get publicKeyStream failed");
        } finally {
            if (publicKeyStream != null) {
                try {
                    publicKeyStream.close();
                } catch (IOException e) {
                    ScreenLogger.warn(LOG_TAG, "close publicKeyStream failed");
                }
            }
        }
        return publicKeyBytes;
    }

    public void regenerateConnectId() {
        setConnectId(UUID.randomUUID());
    }

    public int getCloudModelVersion() {
        return this.currentResult.cloudModelVersion;
    }

    public long getCostTime() {
        return this.currentResult.costTime;
    }

    /**
     * Hands off the finished result and starts a new one before returning. The delayed save works
     * on the old object while later setters fill the new one. The switch is read on every call.
     */
    public void startBetaTask() {
        boolean betaState = SystemPropertiesEx.getBoolean(BETA_SWITCH_KEY, false);
        ScreenLogger.info(LOG_TAG, "beta state " + betaState);

        // Kept in a local so the lambda holds this result after currentResult is replaced.
        final PerceptionResult finalRes = this.currentResult;
        if (betaState) {
            scheduler.schedule(() -> saveResultAsync(finalRes), DELAY_SECONDS, TimeUnit.SECONDS);
        }
        this.currentResult = new PerceptionResult();
    }

    private RuntimeDataManager() {
        this.scheduler = Executors.newScheduledThreadPool(THREAD_POOL_SIZE);
        this.currentResult = new PerceptionResult();
    }

    private Void writeResultEntries(PerceptionResult finalRes, byte[] publicKeyBytes, Map<String, byte[]> entryMap) {
        saveResultEntries(finalRes, publicKeyBytes, entryMap);
        return null;
    }

    public void setStartTime(long startTime) {
        this.currentResult.startTime = startTime;
    }

    /**
     * Capture only happens while the beta switch is on. If capture returns nothing, screenshot
     * keeps its earlier value.
     */
    public void takeScreenshot(int displayId) {
        boolean logEnable = SystemPropertiesEx.getBoolean(BETA_SWITCH_KEY, false);
        ScreenLogger.debug(LOG_TAG, "takePhoneScreenShot " + logEnable);
        if (!logEnable) {
            return;
        }
        Optional<Bitmap> op = ImageUtils.captureDisplay(
                ((DisplayManager) ConfigManager.getInstance().getAppContext()
                        .getSystemService(Context.DISPLAY_SERVICE)).getDisplay(displayId),
                ScreenUtils2.getScreenWidth(ConfigManager.getInstance().getAppContext()),
                ScreenUtils2.getScreenHeight(ConfigManager.getInstance().getAppContext()));
        if (op.isPresent()) {
            this.currentResult.screenshot = op.get();
        }
    }

    private static void setConnectId(UUID connectId) {
        RuntimeDataManager.connectId = connectId;
    }

    public void setCloudModelVersion(int cloudModelVersion) {
        this.currentResult.cloudModelVersion = cloudModelVersion;
    }

    public void setScreenSize(int width, int height) {
        this.currentResult.screenWidth = width;
        this.currentResult.screenHeight = height;
    }

    public void setPageInfo(List<WidgetInfo> pageInfoList, String hoppingAppName, String hoppingAppVersion) {
        this.currentResult.pageInfoList = pageInfoList;
        this.currentResult.hoppingAppName = hoppingAppName;
        this.currentResult.hoppingAppVersion = hoppingAppVersion;
    }

    /**
     * costTime is measured from the last setStartTime: a start of 1000 and a current time of 1350
     * give 350. On a result where setStartTime was never called, the start is 0 and costTime is
     * the full clock value.
     */
    public void setResult(Rect result, int errorCode) {
        this.currentResult.resultRect = result;
        this.currentResult.errorCode = errorCode;
        this.currentResult.costTime = System.currentTimeMillis() - this.currentResult.startTime;
        ScreenLogger.info(LOG_TAG, "cost:" + this.currentResult.costTime);
    }

    private void appendImageEntries(PerceptionResult finalRes, byte[] publicKeyBytes, Map<String, byte[]> entryMap) {
        final Bitmap screenshot = finalRes.screenshot;
        byte[] imageBytes = ImageUtils.compressBitmap(screenshot, 20);
        addEncryptedChunks(publicKeyBytes, entryMap, imageBytes, JPG_SUFFIX);
    }

    private File getUploadFile(Context context) {
        File uploadDir = context.getExternalFilesDir(UPLOAD_DIR);
        // Each save gets a random name, so runs never overwrite each other's zip.
        return new File(uploadDir, UUID.randomUUID()
                .toString() + ZIP_SUFFIX);
    }

    private static String getAppVersionName(Context context) {
        String name = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pi.versionName != null && pi.versionName.length() > 0) {
                name = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ScreenLogger.warn(LOG_TAG, "getAppVersionName failed");
        }
        return name;
    }

    private void saveResultAsync(PerceptionResult finalRes) {
        // Renames the pool thread it runs on, and later tasks on that thread keep the name.
        Thread.currentThread().setName(LOG_TAG + "-save");
        runSave((key, map) -> writeResultEntries(finalRes, key, map));
    }

    private void saveResultEntries(PerceptionResult finalRes, byte[] publicKeyBytes, Map<String, byte[]> entryMap) {
        byte[] resultBytes = finalRes.toString().getBytes(StandardCharsets.UTF_8);
        addEncryptedChunks(publicKeyBytes, entryMap, resultBytes, TXT_SUFFIX);
        appendImageEntries(finalRes, publicKeyBytes, entryMap);
    }

    /**
     * The key is read before the writer runs, so an empty key ends the save before any file is
     * opened.
     */
    private void runSave(BiFunction<byte[], Map<String, byte[]>, Void> writer) {
        final Context context = ConfigManager.getInstance().getAppContext();
        File file = getUploadFile(context);
        byte[] publicKeyBytes = readPublicKey();
        if (publicKeyBytes.length == 0) {
            ScreenLogger.warn(LOG_TAG, "get public key failed, return");
            return;
        }
        Map<String, byte[]> entryMap = new HashMap<>();
        writer.apply(publicKeyBytes, entryMap);

        if (!writeZipFile(file, entryMap)) {
            ScreenLogger.warn(LOG_TAG, "saveToZipFile");
            return;
        }
        if (file.length() == 0) {
            ScreenLogger.warn(LOG_TAG, "file not exists: " + file.getName());
        }
    }

    private void addEncryptedChunks(
            byte[] publicKeyBytes, Map<String, byte[]> entryMap, byte[] resultBytes, String suffix) {
        // Text is encrypted whatever shouldEncrypt returns, and other suffixes depend on it.
        // Entries are named by chunk index plus suffix, such as "0.txt", "1.txt" and "0.jpg", so
        // text and image chunks do not collide in the map.
        if (shouldEncrypt(ConfigManager.getInstance().getAppContext()) || TXT_SUFFIX.equals(suffix)) {
            List<byte[]> encryptedList = encryptChunks(resultBytes, publicKeyBytes);
            int chunkCount = encryptedList.size();
            for (int i = 0; i < chunkCount; i++) {
                entryMap.put(i + suffix, encryptedList.get(i));
            }
        }
    }

    /**
     * A failing entry is logged and skipped while the rest are still written. False is returned
     * only when opening, finishing or closing the file fails. Entry order follows the HashMap
     * iteration order.
     */
    private boolean writeZipFile(File file, Map<String, byte[]> entryMap) {
        try (FileOutputStream fos = new FileOutputStream(file);
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            for (Map.Entry<String, byte[]> entry : entryMap.entrySet()) {
                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                try {
                    zos.putNextEntry(zipEntry);
                    zos.write(entry.getValue());
                } catch (IOException e) {
                    ScreenLogger.warn(LOG_TAG, "write entry failed");
                }
            }
        } catch (IOException e) {
            ScreenLogger.warn(LOG_TAG, "save file error");
            return false;
        }
        return true;
    }

    // RSA can only encrypt short blocks, so the content is split before encryption
    private static List<byte[]> encryptChunks(byte[] contentBytes, byte[] publicKeyBytes) {
        List<byte[]> listChunks = new ArrayList<>();
        int length = contentBytes.length;
        // 400 bytes give the ranges 0–180, 180–360 and 360–400, which are chunks of 180, 180 and
        // 40 bytes. Empty content yields no chunks and so no entries.
        for (int i = 0; i < length; i += MAX_CHUNK_SIZE) {
            int end = Math.min(i + MAX_CHUNK_SIZE, length);
            byte[] chunk = Arrays.copyOfRange(contentBytes, i, end);
            listChunks.add(chunk);
        }

        ArrayList<byte[]> encryptedList = new ArrayList<>();
        for (byte[] chunk : listChunks) {
            encryptAndAdd(chunk, publicKeyBytes, encryptedList);
        }
        return encryptedList;
    }

    /**
     * The key is parsed again for each chunk. A chunk that fails, or a key that is not RSA, is
     * left out, so the result can be shorter than the chunk list and later entry numbers shift
     * down.
     */
    private static void encryptAndAdd(byte[] chunk, byte[] publicKeyBytes, List<byte[]> encryptedList) {
        PublicKey publicKey;
        try {
            publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(publicKeyBytes));
            if (publicKey instanceof RSAPublicKey) {
                RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
                Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
                encryptedList.add(cipher.doFinal(chunk));
            }
        } catch (IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException
                 | InvalidKeySpecException | NoSuchPaddingException | InvalidKeyException e) {
            ScreenLogger.warn(LOG_TAG, "encrypted failed");
        }
    }

    private boolean shouldEncrypt(Context context) {
        return true;
    }

    static class PerceptionResult {
        private Bitmap screenshot;
        private long startTime;
        private long costTime;
        private int cloudModelVersion;
        private List<WidgetInfo> pageInfoList;
        private int errorCode;
        private Rect resultRect;
        private String hoppingAppName;
        private String hoppingAppVersion;
        private int screenWidth;
        private int screenHeight;

        private PerceptionResult() {

        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("cloudModelVersion:").append(cloudModelVersion).append(System.lineSeparator());
            sb.append("hoppingAppName:").append(hoppingAppName).append(System.lineSeparator());
            sb.append("hoppingAppVersion:").append(hoppingAppVersion).append(System.lineSeparator());
            sb.append("errorCode:").append(errorCode).append(System.lineSeparator());
            sb.append("costTime:").append(costTime).append(System.lineSeparator());
            sb.append("resultList:").append(resultRect == null ? "null" : resultRect.toString())
                    .append(System.lineSeparator());
            // A null list prints "null". Otherwise each widget ends in "},", so the list closes as
            // "},]" and is followed by fixed height, width and empty package fields.
            if (pageInfoList == null) {
                sb.append("pageInfo:").append("null").append(System.lineSeparator());
            } else
            {
                sb.append("pageInfo:[");
                pageInfoList.forEach(p -> appendPageInfo(sb, p));
                sb.append("]");
                sb.append(",height:").append("0");
                sb.append(",width:").append("0");
                sb.append(",packageNameByAm:").append("");
                sb.append(",packageVersionByAm:").append("");
                sb.append(",classNameByAm:").append("");
                sb.append(System.lineSeparator());
            }
            return RuntimeDataManager.buildInfoHeader() + sb.toString();
        }

        private static void appendPageInfo(StringBuilder sb, WidgetInfo p) {
            sb.append("{")
                    .append("isU:").append(p.isEnabled()).append(",")
                    .append("txt:").append(p.getText()).append(",")
                    .append("desc:").append(p.getValue()).append(",")
                    .append("viw:").append(p.getHint()).append(",")
                    .append("cls:").append(p.getLabel()).append(",")
                    .append("dh:").append(p.getIndex()).append(",")
                    .append("rp:").append(p.getBounds())
                    .append("},");
        }
    }

    /**
     * INSTANCE is created on the first getInstance call, and class initialization keeps it from
     * being created twice.
     */
    static class InstanceHolder {
        private static final RuntimeDataManager INSTANCE = new RuntimeDataManager();

        private InstanceHolder() {
        }
    }
}
