package com.huawei.screenperception.scene;

import com.huawei.screenperception.knowledgeGraph.graph.modules.ModuleRule;

import java.util.List;

public class PageRuleSet {
    private long id;

    private String name;

    private List<RuleItem> items;

    private List<ModuleRule> rules;

    /**
     * The lists are stored as given, without a copy, so later changes by the caller show through
     * the getters.
     */
    public PageRuleSet(long id, String name, List<RuleItem> items, List<ModuleRule> rules) {
        this.id = id;
        this.name = name;
        this.items = items;
        this.rules = rules;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<RuleItem> getItems() {
        return items;
    }

    public List<ModuleRule> getRules() {
        return rules;
    }
}
