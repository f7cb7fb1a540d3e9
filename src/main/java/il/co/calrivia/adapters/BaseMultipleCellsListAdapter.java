package il.co.calrivia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import il.co.calrivia.base.BaseApplication;

import java.util.List;

/**
 * implementation for a set of custom list row cells
 *
 * @param <T> the type of the item
 */
public abstract class BaseMultipleCellsListAdapter<T> extends BaseAdapter {

    protected List<T> items;
    private int[] layoutResourceIds;
    protected LayoutInflater layoutInflater;
    protected BaseApplication baseApplication;

    public BaseMultipleCellsListAdapter(BaseApplication baseApplication, List<T> items, int... layoutResourceIds) {
        this.items = items;
        this.layoutResourceIds = layoutResourceIds;
        this.baseApplication = baseApplication;
        this.layoutInflater = (LayoutInflater) this.baseApplication.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // BaseAdapter returns type 0 unless a subclass overrides getItemViewType; any type
        // returned must be a valid index into layoutResourceIds.
        int type = getItemViewType(position);

        // A view is only recycled for rows of the same type, so a reused view already has the
        // right layout.
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutResourceIds[type], null);
        }

        fillView(convertView, items.get(position), position);

        return convertView;
    }

    /**
     * abstract method to be implemented by inheriting class to assign values to the views
     *
     * @param view     current view row
     * @param data     the current object
     * @param position the position of the current view inside the list
     */
    public abstract void fillView(View view, T data, int position);

    /**
     * updates the row in the list with data
     *
     * @param item the object to be updated
     */
    public void updateRow(T item) {
        // Matched by equals, so the update must be equal to the stored item.
        int index = items.indexOf(item);
        if (index != -1) {
            items.set(index, item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per layout id given to the constructor.
        return layoutResourceIds.length;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0.
        return 0;
    }

    /**
     * adds a row to the list
     *
     * @param item the new item
     */
    public void addRow(T item) {
        this.items.add(item);
        notifyDataSetChanged();
    }

    /**
     * removes a row from the list
     *
     * @param item the item to be removed
     */
    public void removeRow(T item) {
        this.items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * @return the current instance of base application
     */
    protected BaseApplication getBaseApplication() {
        return baseApplication;
    }

    /**
     * @return the current instance of media url string
     */
    protected String getMediaUrl() {
        // Reads the media server from the session's general declaration response.
        return getBaseApplication().getSessionData().getGeneralDeclarationResponse().getMediaServer();
    }
}
