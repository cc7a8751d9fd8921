/*
 * Describes one matching template: an id, a category, several type, priority and version settings,
 * an ordering list, the features to match and a version table. All values are set once in the
 * constructor and read through getters; nothing here changes them afterwards. The reasoners
 * receive lists of these modules. toString writes the scalar fields first, then each feature's own
 * toString, then the full contents of the version table.
 */
package com.huawei.screenperception.scene;

import java.util.Arrays;
import java.util.List;

/**
 * @brief 模板，用于描述不同类型的推理和筛选
 */
public class ReasoningModule
{
    private int id;
    private int category;

    private int type;
    private int replaceType;
    private int priority;
    private int fusionType;
    private int specialVersionType;
    private int specialVersionNum;
    private int flagPlaceholder;
    private List<Integer> orders;
    private List<ReasoningFeature> features;

    private int[][] versions;

    /**
     * @brief 计算模板的构造函数
     */
    public ReasoningModule(int id, int category, int type, int replaceType, int priority,
                           int fusionType, int specialVersionType, int specialVersionNum,
                           int flagPlaceholder, List<Integer> orders,
                           List<ReasoningFeature> features, int[][] versions) {
        this.id = id;
        this.category = category;
        this.type = type;
        this.replaceType = replaceType;
        this.priority = priority;
        this.fusionType = fusionType;
        this.specialVersionType = specialVersionType;
        this.specialVersionNum = specialVersionNum;
        this.flagPlaceholder = flagPlaceholder;
        // The lists and the array are kept as the caller's references, so later edits made by the
        // caller show through the getters.
        this.orders = orders;
        this.features = features;
        this.versions = versions;
    }

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public int getType() {
        return type;
    }

    public int getReplaceType() {
        return replaceType;
    }

    public int getPriority() {
        return priority;
    }

    public int getFusionType() {
        return fusionType;
    }

    public int getSpecialVersionType() {
        return specialVersionType;
    }

    public int getSpecialVersionNum() {
        return specialVersionNum;
    }

    public int getFlagPlaceholder() {
        return flagPlaceholder;
    }

    public List<Integer> getOrders() {
        return orders;
    }

    public List<ReasoningFeature> getFeatures() {
        return features;
    }

    public int[][] getVersions() {
        return versions;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // The StringBuffer is shared with appendFeature, which adds each feature's text to the
        // same buffer.
        sb.append("ReasoningModule{" +
            "id=" + id + ", category=" + category + ", type=" + type +
            ", replaceType=" + replaceType +
            ", priority=" + priority + ", fusionType=" + fusionType +
            ", specialVersionType=" + specialVersionType +
            ", specialVersionNum=" + specialVersionNum +
            ", flagPlaceholder=" + flagPlaceholder +
            ", orders=" + orders +
            "\n" + ", features=");
        // features must be non-null. Each feature is followed by a semicolon, so two features
        // print as "f1;f2;" before the versions part.
        features.forEach(feature -> ReasoningModule.appendFeature(sb, feature));
        // deepToString prints nested contents, so {{1, 2}} appears as [[1, 2]].
        sb.append(", versions=" + Arrays.deepToString(versions) + "}");
        return sb.toString();
    }

    private static void appendFeature(StringBuffer sb, ReasoningFeature feature) {
        sb.append(feature.toString());
        sb.append(";");
    }
}
