/*
 * Drawer list entry that wraps one menu item and reports itself as a TITLE cell, so the drawer can
 * tell it apart from DrawerRow entries that carry the same item type.
 */
package il.co.calrivia.actograph.data;

import il.co.calrivia.actograph.interfaces.IDrawerData;
import il.co.calrivia.actograph.server_request_data.IFeelMenuItem;

public class DrawerTitleRow implements IDrawerData {
    private final IFeelMenuItem menuItem;

    public DrawerTitleRow(IFeelMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public DrawerTypeEnum getCellType() {
        return DrawerTypeEnum.TITLE;
    }

    public IFeelMenuItem getMenuItem() {
        return menuItem;
    }

}
