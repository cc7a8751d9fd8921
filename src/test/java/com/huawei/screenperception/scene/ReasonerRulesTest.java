package com.huawei.screenperception.scene;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
public class ReasonerRulesTest {
    @Test
    public void eachReasonerUsesItsOwnRulesAndKeepsResultsOnScreen() {
        // bili (key 40300): a node's only child whose text holds "播放" or "Play";
        // iQiyi (key 40200): any node whose text is "广告".
        System.setProperty("screenperception.rules",
                "[" + rule(40300, "0102", "播放|Play", 3, 1) + "," + rule(40200, "00", "广告", 2, 0) + "]");
        List<ReasoningModule> modules = ModuleUtils.getModules();
        AutoAnalysisPage page = new AutoAnalysisPage(new ArrayList<>());
        page.setTables(Arrays.asList(node(0, "", 0, 0, 1000, 2000),
                node(1, "", 0, 0, 1000, 500), node(2, "Play", 500, 100, 700, 200), node(2, "Menu", 0, 0, 90, 90),
                node(1, "", 0, 500, 1000, 1000), node(2, "Play", 100, 2100, 300, 2200),
                node(1, "", 0, 1000, 1000, 1500), node(2, "立即播放", 100, 1100, 300, 1200),
                node(1, "", 0, 1500, 1000, 2000), node(2, "广告", 400, 1500, 600, 1600)));

        // The first "Play" has a sibling and the second lies below the screen, so the third match
        // wins.
        assertEquals(Optional.of(new Rect(100, 1100, 300, 1200)), new BlRectReasoner(page, modules).startReasoning());
        assertEquals(Optional.of(new Rect(400, 1500, 600, 1600)), new AqyReasoner(page, modules).startReasoning());
        assertEquals(Optional.empty(), new MgReasoner(page, modules).startReasoning());

        // a head tag of odd length, not made of two-digit codes, matches nothing
        System.setProperty("screenperception.rules", "[" + rule(40300, "010", "Play", 3, 1) + "]");
        assertEquals(Optional.empty(), new BlRectReasoner(page, ModuleUtils.getModules()).startReasoning());
    }

    private static String rule(int key, String head, String text, int operation, int position) {
        return "{\"id\":1,\"category\":" + key + ",\"type\":4,\"priority\":1,\"flag\":301,\"moduleTag\":[],"
                + "\"orders\":[],\"features\":[{\"featureId\":1,\"isStruct\":true,\"featureFlag\":4,"
                + "\"relevance\":[[[0,5,0,0]],[],[]],\"tag\":[\"" + head + "\",\"" + text + "\"],\"trait\":[["
                + position + ",2,2," + operation + ",1],[" + position + ",9,0,0,0]]}]}";
    }

    private static WidgetInfo node(int depth, String text, int left, int top, int right, int bottom) {
        return new WidgetInfo(depth, text, "", "", "", new Rect(left, top, right, bottom), true);
    }
}
