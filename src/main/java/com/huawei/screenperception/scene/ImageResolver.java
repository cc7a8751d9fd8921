/*
 * Labels an image-bearing view node by matching a hash of its bitmap against templates loaded once
 * at construction. recognize re-encodes the bitmap through JPEG into a separate copy, makes a
 * gray, content-cropped grid resized to 20 by 20, and hashes it. chooseBest then keeps the
 * template with the lowest folded Hamming distance among those of similar aspect ratio. pickLabels
 * accepts that template's labels only when this distance is small next to both hashes' distances
 * from an all-zero hash. The best distance lives in the bestScore field, which recognize resets
 * before the loop and pickLabels reads after it.
 */
package com.huawei.screenperception.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.screenperception.soul.PerceptionSoul;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ImageResolver {
    private static final float ASPECT_TOLERANCE = 1.3f;
    private static final int GRID_WIDTH = 20;
    private static final int GRID_HEIGHT = 20;
    private static final float SCORE_THRESHOLD = 0.07f;
    private static final String CONTENT_MODEL_FILE = "contentmodel.txt";
    private static final String HASH_MODEL_FILE = "hashcodemodel.txt";
    private static final String TAG = "ImageResolver";
    /**
     * Bitmaps with more pixels than this skip gray conversion and cropping in toPixelGrid.
     */
    static int maxPixels = 48400;
    private List<Template> templates = new ArrayList<>();
    /**
     * -1 means no candidate yet. Within one recognize call, recognize resets it, chooseBest lowers
     * it and pickLabels reads it.
     */
    private int bestScore = -1;
    boolean iconEnabled = SystemPropertiesEx.getBoolean("perception_icon_enable", false);

    public ImageResolver() {
        loadModels();
    }

    List<String> recognize(ViewNode node, boolean isGray) {
        Bitmap bitmap = isGray ? node.getGrayBitmap() : node.getBitmap();
        List<String> labels = new ArrayList<String>();
        // With no usable bitmap, an empty label list comes back and the templates are not
        // consulted.
        if (bitmap == null || bitmap.isRecycled()) {
            ScreenLogger.warn(TAG, "inputBitmap is null or recycled");
            return labels;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The quality-100 JPEG round trip produces a separately decoded bitmap. That copy is
        // recycled once the grid is built, and the bitmap taken from the node is recycled after
        // matching.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        Bitmap deepCopy = BitmapFactory.decodeStream(bais);
        int[][] matrix = toPixelGrid(deepCopy);
        deepCopy.recycle();
        matrix = ScreenUtil.resizeMatrix(matrix, GRID_WIDTH, GRID_HEIGHT);
        int[] hash = ScreenUtil.computeHashBits(matrix);

        int[] emptyHash = new int[GRID_WIDTH];
        for (int i = 0; i < GRID_WIDTH; i++) {
            emptyHash[i] = 0;
        }
        Template matchTemplate = null;
        bestScore = -1;
        Rect rect = new Rect(0, 0, deepCopy.getWidth(), deepCopy.getHeight());
        // Each template may replace the current best, so after the loop matchTemplate is the
        // closest size-compatible template, or null when none fits.
        for (Template template : templates) {
            matchTemplate = chooseBest(hash, matchTemplate, rect, template);
        }
        bitmap.recycle();
        if (matchTemplate != null) {
            labels = pickLabels(node, labels, hash, emptyHash, matchTemplate);
        }
        return labels;
    }

    private List<String> pickLabels(
        ViewNode node,
        List<String> labels,
        int[] hash,
        int[] emptyHash,
        Template matchTemplate) {
        // Example: bestScore 6 with total 50 + 70 = 120 gives 0.05, within 0.07, so the template's
        // labels are returned; bestScore 12 gives 0.1 and the empty list stays. A total of 0
        // counts as a score of 0.
        float total = ScreenUtil.hammingDistance(matchTemplate.hashes, emptyHash)
            + ScreenUtil.hammingDistance(hash, emptyHash);
        float score = total > 0f ? (bestScore / total) : 0f;
        if (score > ImageResolver.SCORE_THRESHOLD) {
            return labels;
        }
        return matchTemplate.labels;
    }

    private Template chooseBest(int[] hash, Template matchTemplate, Rect rect, Template template) {
        if (sizeMatches(rect, template)) {
            int bitCount = ScreenUtil.hammingDistance(template.hashes, hash);
            // Folding makes a distance of 390 score the same as 10, so a hash close to the
            // template's opposite also counts as close.
            bitCount = Math.min(bitCount, 400 - bitCount);
            // Only a strictly lower distance replaces the best, so on a tie the earlier template
            // stays.
            if ((bestScore < 0) || (bestScore > bitCount)) {
                bestScore = bitCount;
                matchTemplate = template;
            }
        }
        return matchTemplate;
    }

    private int[][] toPixelGrid(Bitmap deepCopy) {
        int[][] matrix = new int[deepCopy.getHeight()][deepCopy.getWidth()];
        // Example: 300 by 200 is 60000 pixels, over 48400, so an all-zero grid of that size comes
        // back.
        if (deepCopy.getWidth() * deepCopy.getHeight() > maxPixels) {
            return matrix;
        }
        matrix = ScreenUtil.toGrayMatrix(deepCopy);
        matrix = ScreenUtil.cropToContent(matrix);
        return matrix;
    }

    private boolean sizeMatches(Rect rect, Template template) {
        int height = rect.height();
        int width = rect.width();
        if (width == 0 || template.width == 0) {
            return false;
        }
        float ratio1 = height / (float) width;
        float ratio2 = template.height / (float) template.width;
        // Together, the two checks keep the height-to-width ratios within 1.3 times of each other.
        // Example: a rect 100 wide and 50 high has 0.5, and a 40 by 30 template has 0.75, above
        // 0.65, so the template is rejected.
        if (ratio2 > ratio1 * ASPECT_TOLERANCE) {
            return false;
        }
        if (ratio1 > ratio2 * ASPECT_TOLERANCE) {
            return false;
        }
        return true;
    }

    private void loadModels() {
        InputStream inputStream = new ByteArrayInputStream(PerceptionSoul.getPhoneImageString()
            .getBytes(StandardCharsets.UTF_8));
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,
            Charset.defaultCharset()));
        templates.clear();
        try {
            // readTemplate returns true at the end of the data or at an empty line, so templates
            // load until the first such point.
            while (!readTemplate(reader)) {
            }
        } catch (IOException exception) {
            ScreenLogger.warn(TAG, "ImageResolver load data error!");
        } finally {
            try {
                inputStream.close();
                reader.close();
            } catch (IOException e) {
                ScreenLogger.warn(TAG, "ImageResolver load data error!");
            }
        }
    }

    // Template layout: label count, width, height, hash line, then one label per line.
    private boolean readTemplate(BufferedReader reader) throws IOException {
        Template template = new Template();
        String countText = reader.readLine();
        if (TextUtils.isEmpty(countText)) {
            return true;
        }
        String text = reader.readLine();
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        template.width = Integer.parseInt(text);
        text = reader.readLine();
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        template.height = Integer.parseInt(text);
        text = reader.readLine();
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        // Takes up to 20 space-separated integers; missing positions stay 0 and extra ones are
        // ignored.
        int[] hashes = new int[ImageResolver.GRID_WIDTH];
        String[] hashStrs = text.split(" ");
        int hashLen = hashStrs.length;
        for (int i = 0; i < ImageResolver.GRID_WIDTH; i++) {
            if (i < hashLen) {
                hashes[i] = Integer.parseInt(hashStrs[i]);
            }
        }
        template.hashes = hashes;
        List<String> labels = new ArrayList<String>();
        // The label count read first is applied only now, and an empty label line ends loading
        // without adding this template.
        int count = Integer.parseInt(countText);
        for (int i = 0; i < count; i++) {
            String label = reader.readLine();
            if (TextUtils.isEmpty(label)) {
                return true;
            }
            labels.add(label);
        }
        template.labels = labels;
        templates.add(template);
        return false;
    }

    static class Template {
        int[] hashes;

        private List<String> labels;
        private int width;
        private int height;

        private Template() {}
    }
}
