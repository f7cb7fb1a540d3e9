/*
 * RecyclerView adapter for the navigation drawer list, holding IDrawerData items that are either
 * section titles or menu rows. getItemViewType turns each item's cell type into its enum ordinal,
 * and onCreateViewHolder maps that ordinal back to pick the matching holder. Each holder fills its
 * single text view with the menu item's title in updateRowData.
 */
package il.co.calrivia.actograph.adapters;

import android.view.View;
import android.view.ViewGroup;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.R;
import il.co.calrivia.actograph.data.DrawerRow;
import il.co.calrivia.actograph.data.DrawerTitleRow;
import il.co.calrivia.actograph.interfaces.IDrawerData;
import il.co.calrivia.adapters.BaseRecyclerAdapter;
import il.co.calrivia.widgets.InManageTextView;

import java.util.List;

public class MenuItemAdapter extends BaseRecyclerAdapter<IDrawerData>
{
    public MenuItemAdapter(IFeelApplication baseApplication, List<IDrawerData> mItems)
    {
        // Two layout ids go to the base adapter: the title row first, then the plain row.
        super(baseApplication, mItems, R.layout.row_drawer_title, R.layout.row_drawer);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, View view, int viewType)
    {
        // viewType is the ordinal produced by getItemViewType, so values()[viewType] recovers the
        // same constant. An out-of-range value throws ArrayIndexOutOfBoundsException.
        IDrawerData.DrawerTypeEnum cellType = IDrawerData.DrawerTypeEnum.values()[viewType];
        switch (cellType)
        {
            case TITLE:
                return new DrawerMenuTitleViewHolder(view);
            case ROW:
                return new DrawerMenuViewHolder(view);
        }
        // Reached only for a cell type other than TITLE or ROW.
        return null;
    }

    @Override
    public int getItemViewType(int position)
    {
        return getData().get(position).getCellType().ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position)
    {

    }

    /**
     * Holder for ROW cells. TITLE cells use the holder below, but both read the same view id and
     * show the menu item's title.
     */
    private class DrawerMenuViewHolder extends RecyclerViewHolder<DrawerRow>
    {
        private final InManageTextView tvDrawerTitle;

        public DrawerMenuViewHolder(View itemView)
        {
            super(itemView);
            tvDrawerTitle = (InManageTextView) itemView.findViewById(R.id.tvDrawerTitle);
        }

        @Override
        public void updateRowData(DrawerRow item, int position, List<Object> payloads)
        {
            tvDrawerTitle.setText(item.getMenuItem().getTitle());
        }
    }

    private class DrawerMenuTitleViewHolder extends RecyclerViewHolder<DrawerTitleRow>
    {
        private final InManageTextView tvDrawerTitle;

        public DrawerMenuTitleViewHolder(View itemView)
        {
            super(itemView);
            tvDrawerTitle = (InManageTextView) itemView.findViewById(R.id.tvDrawerTitle);
        }

        @Override
        public void updateRowData(DrawerTitleRow item, int position, List<Object> payloads)
        {
            tvDrawerTitle.setText(item.getMenuItem().getTitle());
        }
    }
}
