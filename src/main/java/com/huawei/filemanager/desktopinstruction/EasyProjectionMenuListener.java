/*
 * Routes menu item clicks to the held EasyProjection's onMenuItemClick. Returning false leaves the
 * click unconsumed.
 */
package com.huawei.filemanager.desktopinstruction;

import android.view.MenuItem;

public final class EasyProjectionMenuListener implements MenuItem.OnMenuItemClickListener {
    public final EasyProjection easyProjection;

    public EasyProjectionMenuListener(EasyProjection easyProjection) {
        this.easyProjection = easyProjection;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        this.easyProjection.onMenuItemClick(menuItem);
        return false;
    }
}
