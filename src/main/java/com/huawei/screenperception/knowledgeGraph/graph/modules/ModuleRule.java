/*
 * Holds one module rule: id, category, type, priority and flag numbers, a tag array, a list of
 * FeatureRule entries and a list of order integers. All of them are set once in the constructor,
 * read through getters and printed by toString.
 */
package com.huawei.screenperception.knowledgeGraph.graph.modules;

import java.util.Arrays;
import java.util.List;

public class ModuleRule {
    private int id;
    private int category;
    private int type;
    private int priority;
    private int flag;
    private String[] moduleTag;
    private List<FeatureRule> features;
    private List<Integer> orders;

    /**
     * The argument order differs from the field order: features and orders come before moduleTag,
     * which comes last. The lists and the array are kept by reference, so caller changes remain
     * visible.
     */
    public ModuleRule(int id, int category, int type, int priority, int flag, List<FeatureRule> features, List<Integer> orders, String[] moduleTag) {
        this.id = id;
        this.category = category;
        this.type = type;
        this.priority = priority;
        this.flag = flag;
        this.features = features;
        this.orders = orders;
        this.moduleTag = moduleTag;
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

    public int getPriority() {
        return priority;
    }

    public int getFlag() {
        return flag;
    }

    public List<FeatureRule> getFeatures() {
        return features;
    }

    public String[] getModuleTag() {
        return moduleTag;
    }

    public List<Integer> getOrders() {
        return orders;
    }

    @Override
    public String toString() {
        // features prints through each FeatureRule's toString, while moduleTag needs
        // Arrays.toString to show its contents.
        return "ModuleRule{" +
                "id=" + id +
                ", category=" + category +
                ", type=" + type +
                ", priority=" + priority +
                ", flag=" + flag +
                ", features=" + features +
                ", orders=" + orders +
                ", moduleTag=" + Arrays.toString(moduleTag) +
                '}';
    }
}
