/*
 * Lets a drawer list tell title cells from row cells.
 */
package il.co.calrivia.actograph.interfaces;

public interface IDrawerData {

	 enum DrawerTypeEnum {
		TITLE, ROW
	}

	DrawerTypeEnum getCellType();
}
