/*
 * Immutable-by-interface holder for one matching feature: every value arrives through the
 * constructor and is only read back through getters, with no setters. The arrays are stored and
 * returned as the same references, so a caller that edits a returned array changes this object
 * too. toString renders the scalar fields on one header line, then each row of the five
 * two-dimensional arrays on its own line. ReasoningModule prints each of its features through this
 * toString.
 */
package com.huawei.screenperception.scene;

import java.util.Arrays;

/**
 * @brief 计算特征，用来描述当前识别的ui的组件
 */
public class ReasoningFeature {
    private int featureId;
    private boolean isStruct;
    private int featureFlagPlaceholder;
    private String[] tag;
    private int[][] versions;
    private int[][] trait;
    private int textNum;
    private int[][] horizontal;
    private int[][] vertical;
    private boolean isNeedTranslate;
    private int[][] sheer;
    private int[][] degrees;
    private boolean isUseTwoBitInTag;

    /**
     * Stores every argument as given; nothing is validated or copied, so null arrays are accepted
     * here but later break toString.
     */
    public ReasoningFeature(int featureId, boolean isStruct, int featureFlagPlaceholder,
    String[] tag, int[][] versions, int[][] trait, int textNum, int[][] horizontal,
    int[][] vertical, boolean isNeedTranslate, int[][] sheer, int[][] degrees,
    boolean isUseTwoBitInTag) {
        this.featureId = featureId;
        this.isStruct = isStruct;
        this.featureFlagPlaceholder = featureFlagPlaceholder;
        this.tag = tag;
        this.versions = versions;
        this.trait = trait;
        this.textNum = textNum;
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.isNeedTranslate = isNeedTranslate;
        this.sheer = sheer;
        this.degrees = degrees;
        this.isUseTwoBitInTag = isUseTwoBitInTag;
    }

    public int getFeatureId() {
        return featureId;
    }

    public boolean isStruct() {
        return isStruct;
    }

    public int getFeatureFlagPlaceholder() {
        return featureFlagPlaceholder;
    }

    /**
     * Returns the stored array itself, not a copy; the same holds for all the array getters below.
     */
    public String[] getTag() {
        return tag;
    }

    public int[][] getVersions() {
        return versions;
    }

    public int[][] getTrait() {
        return trait;
    }

    public int getTextNum() {
        return textNum;
    }

    public int[][] getHorizontal() {
        return horizontal;
    }

    public int[][] getVertical() {
        return vertical;
    }

    public boolean isNeedTranslate() {
        return isNeedTranslate;
    }

    public int[][] getSheer() {
        return sheer;
    }

    public int[][] getDegrees() {
        return degrees;
    }

    public boolean isUseTwoBitInTag() {
        return isUseTwoBitInTag;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // The header has no closing brace or separator, so the "trait:" block follows the last
        // flag directly on the same line.
        sb.append("ReasoningFeature{" +
            "featureId=" + featureId +
            ", isStruct=" + isStruct +
            ", featureFlagPlaceholder=" + featureFlagPlaceholder +
            ", tag=" + Arrays.toString(tag) +
            ", versions=" + Arrays.toString(versions) +
            ", textNum=" + textNum +
            ", isUseTwoBitInTag=" + isUseTwoBitInTag +
            ", isNeedTranslate=" + isNeedTranslate);
        sb.append("trait: " + "\n");
        // trait, horizontal, vertical, sheer and degrees must all be non-null, because a for-each
        // over a null array throws NullPointerException. Each row becomes its own line, so a trait
        // of {{1, 2}, {3}} prints two "tr:" lines: [1, 2] and [3].
        for (int[] i : trait) {
            sb.append("      " + "tr: ");
            sb.append(Arrays.toString(i));
            sb.append("\n");
        }
        sb.append("horizontal: " + "\n");
        for (int[] i : horizontal) {
            sb.append("      " + "hor: ");
            sb.append(Arrays.toString(i));
            sb.append("\n");
        }
        sb.append("vertical: " + "\n");
        for (int[] i : vertical) {
            sb.append("      " + "ver: ");
            sb.append(Arrays.toString(i));
            sb.append("\n");
        }
        sb.append("sheer: " + "\n");
        for (int[] i : sheer) {
            sb.append("      " + "she: ");
            sb.append(Arrays.toString(i));
            sb.append("\n");
        }
        sb.append("degrees: " + "\n");
        for (int[] i : degrees) {
            sb.append("      " + "deg: ");
            sb.append(Arrays.toString(i));
            sb.append("\n");
        }
        return sb.toString();
    }
}
