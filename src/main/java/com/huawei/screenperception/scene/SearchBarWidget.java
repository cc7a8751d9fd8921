/*
 * Wraps a search-bar node that starts non-clickable and turns a search into queued commands.
 * searchText adds, in order, a cmdClick on the bar's bounds, a cmdChangeInputMethod input command
 * only when the node is of WEB kind, then a cmdInput carrying the text, all to CommandSender.
 */
package com.huawei.screenperception.scene;

public class SearchBarWidget extends AutoAnalysisWidget {
    private static final String TAG = "AutoAnalysisSearchBar";

    public SearchBarWidget(ViewNode accessNode) {
        super(accessNode);
        this.widgetType = TAG;
        this.clickable = false;
    }

    public void searchText(String searchText) {
        ScreenLogger.debug(TAG, "widgets search click");
        Command updateCmd = new Command("cmdClick", getId(),
                "searchBar", null, ScreenUtil.rectToString(getBounds()),
                2500L);
        CommandSender.getInstance().addTask(updateCmd);
        if (getType() == ViewNode.NodeKind.WEB) {
            Command imeCmd = new Command("cmdInput", getId(),
                    "cmdChangeInputMethod", null);
            CommandSender.getInstance().addTask(imeCmd);
        }
        ScreenLogger.debug(TAG, "widgets search input: %s", searchText);
        Command inputCmd = new Command("cmdInput", getId(), "searchBar", searchText);
        CommandSender.getInstance().addTask(inputCmd);
    }
}
