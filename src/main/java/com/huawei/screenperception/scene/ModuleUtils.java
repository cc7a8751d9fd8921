/*
 * Builds ReasoningModule objects from the screen model held by PerceptionSoul. getModules
 * deserializes each rule into a ModuleRule, toModule checks it and unpacks its flag and dotted
 * tags, and toFeature turns each FeatureRule into a ReasoningFeature using the nested relevance
 * array. Rules that fail a check are dropped, so the result may be shorter than the model.
 */
package com.huawei.screenperception.scene;

import com.huawei.screenperception.knowledgeGraph.graph.modules.FeatureRule;
import com.huawei.screenperception.knowledgeGraph.graph.modules.ModuleRule;
import com.huawei.screenperception.soul.PerceptionSoul;
import com.huawei.screenperception.util.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class ModuleUtils {
    private static final String tag = "Md-Ut";

    private ModuleUtils() {
    }

    public static List<ReasoningModule> getModules() {
        ScreenLogger.debug(tag, "getModules start");
        final var rules = PerceptionSoul.getScreenModel();
        if (rules == null || rules.size() == 0) {
            ScreenLogger.error(tag, "getModules list is null");
            return Collections.emptyList();
        }


        final var result = new ArrayList<ReasoningModule>();
        // Each entry passes through GsonUtil.toBean; a rule that fails conversion is logged and
        // skipped without stopping the rest.
        for (final var rule : rules) {
            final var module = toModule(GsonUtil.toBean(rule, ModuleRule.class));
            if (!module.isPresent()) {
                ScreenLogger.error(tag, "transfer error");
                continue;
            }
            result.add(module.get());
        }
        return result;
    }

    private static Optional<ReasoningModule> toModule(ModuleRule moduleRule) {
        final var orders = moduleRule.getOrders();
        final var featureRules = moduleRule.getFeatures();
        // Accepted only with no orders or exactly one order per feature; any other count rejects
        // the module.
        if (orders.size() == 0 || orders.size() == featureRules.size()) {
            final var featureRes = new ArrayList<ReasoningFeature>();
            for (final var item : featureRules) {
                final var feature = toFeature(item);
                if (feature.isPresent()) {
                    featureRes.add(feature.get());
                } else {
                    // One failed feature rejects the whole module, keeping the feature count equal
                    // to the order count.
                    return Optional.empty();
                }
            }
            if (featureRes.size() != featureRules.size()) {
                return Optional.empty();
            }
            // the flag packs several fields as groups of decimal digits
            final int flag = moduleRule.getFlag();
            // Read from the right: the low three digits are the page flag, the fourth the
            // reverse-result flag, the fifth and sixth the multi-match flag, the rest
            // transserFlag. Example: 1234567 gives 567, 4, 23 and 1.
            final int pageFlag = flag % 1000;
            final int tailNum = flag / 1000;
            final int reverseResultFlag = tailNum % 10;
            final int tailNum2 = tailNum / 10;
            final int multiMatchFlag = tailNum2 % 100;
            final int transserFlag = tailNum2 / 100;
            final var tags = moduleRule.getModuleTag();
            final int[][] moduleTag = new int[tags.length][];
            parseModuleTags(tags, moduleTag);
            final var module = new ReasoningModule(moduleRule.getId(), moduleRule.getCategory(), moduleRule.getType(),
                    transserFlag, moduleRule.getPriority(), multiMatchFlag,
                    reverseResultFlag, tags.length, pageFlag, orders, featureRes, moduleTag);
            return Optional.of(module);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Splits each tag on literal dots and parses each piece; a non-numeric piece is logged and
     * stays 0, so "3.x.12" becomes {3, 0, 12}. moduleTag must already have tags.length rows.
     */
    private static void parseModuleTags(String[] tags, int[][] moduleTag) {
        for (int i = 0; i < tags.length; i++) {
            final String[] temps = tags[i].split("\\.");
            moduleTag[i] = new int[temps.length];
            for (int j = 0; j < temps.length; j++) {
                try {
                    moduleTag[i][j] = Integer.parseInt(temps[j]);
                } catch (NumberFormatException e) {
                    ScreenLogger.warn(tag, "trans parse number format exception");
                }
            }
        }
    }

    private static Optional<ReasoningFeature> toFeature(FeatureRule featureRule) {
        final var tags = featureRule.getTag();
        final var converterModuleTags = featureRule.getRelevance();
        // The first row of the first relevance block needs at least four ints: index 2 is the id
        // count, index 3 how many trailing tags to drop.
        final var converterBindIds = converterModuleTags[0][0];
        final var idNum = converterBindIds[2];
        final var diylen = converterBindIds[3];
        // Keeps all but the last diylen tags, so diylen must not exceed the tag count.
        final var modTags = new String[tags.length - diylen];
        for (int i = 0; i < tags.length - diylen; i++) {
            modTags[i] = tags[i];
        }

        final var moduleTag = new int[diylen][];

        final var featureFlag = featureRule.getFeatureFlag();
        // bit 2 of the feature flag
        final boolean isTwoBit = (featureFlag >> 2 & 1) != 0;
        final var feature = new ReasoningFeature(featureRule.getFeatureId(), featureRule.isStruct(), featureFlag,
                modTags, moduleTag, featureRule.getTrait(), idNum,
                converterModuleTags[1], converterModuleTags[2],
                false, converterModuleTags.length == 4 ? converterModuleTags[3] : new int[0][0],
                extractValidRanges(converterModuleTags), isTwoBit);
        return Optional.of(feature);
    }

    /**
     * Copies each row of the first relevance block that has at least two entries with first not
     * above second to the front as a [start, end] pair. The result keeps one row per input row, so
     * unused rows stay {0, 0}. Example: {2, 5, 1, 0}, {7, 3}, {1, 1} give {{2, 5}, {1, 1}, {0,
     * 0}}.
     */
    private static int[][] extractValidRanges(int[][][] converterModuleTags) {
        final int[][] dependencies = new int[converterModuleTags[0].length][2];
        int j = 0;
        for (int i = 0; i < converterModuleTags[0].length; i++) {
            if (converterModuleTags[0][i].length >= 2
                    && converterModuleTags[0][i][0] <= converterModuleTags[0][i][1]) {
                dependencies[j][0] = converterModuleTags[0][i][0];
                dependencies[j][1] = converterModuleTags[0][i][1];
                j++;
            }
        }
        return dependencies;
    }
}
