package app.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;

import app.vision.common.VisionImage;
import app.vision.kit.engine.base.ResultHandler;
import app.vision.text.result.TextResult;
import textconfig.TextDetectorOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the HiAI OCR engine's text detector. It hands the image on to Debian's
 * `tesseract` (as a temporary PNG, words with their boxes in TSV) and answers through
 * TextCallback in the engine's result Bundle form: the value (lines joined by newlines), the text
 * rect and one block (value, rect) per tesseract block. When tesseract fails its exit code is the
 * error; when it cannot run, -1.
 */
public class TextDetector {
    int errorCode = 0;

    public TextDetector(Context context) {
    }

    public void setVisionConfiguration(TextDetectorOptions options) {
    }

    public int getResultCode() {
        return errorCode;
    }

    /**
     * Returns 0 on success, else the engine's error code. With a handler the result goes to it.
     */
    public int detect(VisionImage image, TextResult result, ResultHandler handler) {
        int[] resultCode = {-1};
        Lock lock = new ReentrantLock();
        TextCallback callback = new TextCallback(this, resultCode, result, handler != null, handler, lock,
                lock.newCondition());
        File png = null;
        try {
            png = File.createTempFile("ocr", ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                image.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process tesseract = new ProcessBuilder("tesseract", png.getPath(), "stdout", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            Bundle found = readTsv(new BufferedReader(
                    new InputStreamReader(tesseract.getInputStream(), StandardCharsets.UTF_8)));
            int exitCode = tesseract.waitFor();
            if (exitCode == 0) {
                callback.onResult(found);
            } else {
                callback.onError(exitCode);
            }
        } catch (IOException | InterruptedException e) {
            callback.onError(-1);
        } finally {
            if (png != null) {
                png.delete();
            }
        }
        return resultCode[0];
    }

    /**
     * TSV columns: level, page, block, paragraph, line, word, left, top, width, height, conf, text;
     * level 5 rows are words.
     */
    private static Bundle readTsv(BufferedReader tsv) throws IOException {
        Map<String, Bundle> blocks = new LinkedHashMap<>();
        Rect textRect = new Rect();
        String lastLine = "";
        for (String row = tsv.readLine(); row != null; row = tsv.readLine()) {
            String[] cells = row.split("\t", 12);
            if (cells.length < 12 || !"5".equals(cells[0]) || cells[11].trim().isEmpty()) {
                continue;
            }
            int left = Integer.parseInt(cells[6]);
            int top = Integer.parseInt(cells[7]);
            Rect box = new Rect(left, top, left + Integer.parseInt(cells[8]), top + Integer.parseInt(cells[9]));
            textRect.union(box);
            Bundle block = blocks.computeIfAbsent(cells[2], number -> new Bundle());
            String value = block.getString("value");
            String line = cells[2] + "." + cells[3] + "." + cells[4];
            block.putString("value", value == null ? cells[11].trim()
                    : value + (line.equals(lastLine) ? " " : "\n") + cells[11].trim());
            lastLine = line;
            Rect blockRect = block.getParcelable("rect");
            if (blockRect == null) {
                block.putParcelable("rect", box);
            } else {
                blockRect.union(box);
            }
        }
        StringBuilder value = new StringBuilder();
        for (Bundle block : blocks.values()) {
            value.append(value.length() == 0 ? "" : "\n").append(block.getString("value"));
        }
        Bundle found = new Bundle();
        found.putString("value", value.toString());
        found.putParcelable("rect", textRect);
        found.putParcelableArrayList("blocks", new ArrayList<Parcelable>(blocks.values()));
        return found;
    }

    public void release() {
    }
}
