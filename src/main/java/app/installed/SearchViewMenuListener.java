/*
 * On expand, the listener records every other item's visibility by id and hides the item. On
 * collapse, it sets each saved id back to its recorded value. The map is shared by the two
 * callbacks, so expand must come first; a collapse without a prior expand finds an empty map and
 * changes nothing.
 */
package app.installed;

import kotlin.jvm.internal.Intrinsics;

import android.view.Menu;
import android.view.MenuItem;


import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/** While an action view is expanded, hide the other menu items and restore them on collapse */
public final class SearchViewMenuListener implements MenuItem.OnActionExpandListener {
    /**
     * Held weakly so the listener does not keep the menu alive; each callback first checks that it
     * was not collected.
     */
    private final WeakReference<Menu> menuRef;
    private final Map<Integer, Boolean> visibilityBeforeExpand;

    public SearchViewMenuListener(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        this.menuRef = new WeakReference<>(menu);
        this.visibilityBeforeExpand = new HashMap<>();
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "menuItem");
        try {
            Menu menu = this.menuRef.get();
            if (menu == null) {
                return true;
            }
            for (Map.Entry<Integer, Boolean> entry : this.visibilityBeforeExpand.entrySet()) {
                int menuItemId = entry.getKey().intValue();
                boolean visible = entry.getValue().booleanValue();
                // Items removed from the menu since the expand are skipped.
                MenuItem item = menu.findItem(menuItemId);
                if (item != null) {
                    item.setVisible(visible);
                }
            }
            return true;
        } finally {
            // Cleared in finally so saved states are dropped even when restoring throws or the
            // menu is gone.
            this.visibilityBeforeExpand.clear();
        }
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "menuItem");
        // Cleared first so a second expand without a collapse keeps no ids from an earlier state.
        this.visibilityBeforeExpand.clear();
        Menu menu = this.menuRef.get();
        if (menu == null) {
            return true;
        }
        int size = menu.size();
        for (int i = 0; i < size; i = i + 1) {
            MenuItem item = menu.getItem(i);
            if (item != menuItem) {
                int itemId = item.getItemId();
                boolean visible = item.isVisible();
                this.visibilityBeforeExpand.put(itemId, visible);
                item.setVisible(false);
            }
        }
        return true;
    }
}
