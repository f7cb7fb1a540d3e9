/*
 * Drawer list entry that wraps one menu item and reports itself as a ROW cell, so the drawer can
 * tell it apart from DrawerTitleRow entries.
 */
package il.co.calrivia.actograph.data;

import il.co.calrivia.actograph.interfaces.IDrawerData;
import il.co.calrivia.actograph.server_request_data.IFeelMenuItem;

public class DrawerRow implements IDrawerData {
    private final IFeelMenuItem menuItem;

    public DrawerRow(IFeelMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public DrawerTypeEnum getCellType() {
        return DrawerTypeEnum.ROW;
    }

    public IFeelMenuItem getMenuItem() {
        return menuItem;
    }

}
