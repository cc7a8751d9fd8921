package com.huawei.screenperception.scene;

import java.util.List;
import java.util.Map;

/**
 * No constructor or accessor is declared, so within this class every field keeps its Java default.
 */
public class RuleItem {
    private int type;

    private String text;

    private Map<Integer, List<Integer>> mapping;

    private boolean enabled;

}
