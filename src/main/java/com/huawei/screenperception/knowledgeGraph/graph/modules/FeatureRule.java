/*
 * Holds one feature rule: an id, a struct marker, tag strings, a two-level trait table, an
 * optional three-level relevance table and a flag value, all set at construction, read through
 * getters and printed by toString.
 */
package com.huawei.screenperception.knowledgeGraph.graph.modules;

import java.util.Arrays;

public class FeatureRule {
    private int featureId;
    private boolean isStruct;
    /**
     * Stays null when the object is built with the five-argument constructor.
     */
    private int[][][] relevance;
    private String[] tag;
    private int[][] trait;
    private int featureFlag;

    public int getFeatureFlag() {
        return featureFlag;
    }

    public FeatureRule(int featureId, boolean isStruct, String[] tag, int[][] trait, int featureFlag) {
        this.featureId = featureId;
        this.isStruct = isStruct;
        this.tag = tag;
        this.trait = trait;
        this.featureFlag = featureFlag;
    }

    /**
     * The arrays are stored by reference, not copied, so later changes by the caller show through
     * the getters.
     */
    public FeatureRule(int featureId, boolean isStruct, int[][][] relevance, String[] tag, int[][] trait, int featureFlag) {
        this.featureId = featureId;
        this.isStruct = isStruct;
        this.relevance = relevance;
        this.tag = tag;
        this.trait = trait;
        this.featureFlag = featureFlag;
    }

    public int getFeatureId() {
        return featureId;
    }

    public int[][][] getRelevance() {
        return relevance;
    }

    public String[] getTag() {
        return tag;
    }

    public int[][] getTrait() {
        return trait;
    }

    public boolean isStruct() {
        return isStruct;
    }

    @Override
    public String toString() {
        // Arrays.toString prints only the outer level of relevance and trait, so their inner
        // arrays appear as type-and-hash strings rather than their values.
        return "FeatureRule{" +
                "featureId=" + featureId +
                ", isStruct=" + isStruct +
                ", relevance=" + Arrays.toString(relevance) +
                ", tag=" + Arrays.toString(tag) +
                ", trait=" + Arrays.toString(trait) +
                ", featureFlag=" + featureFlag +
                '}';
    }
}
