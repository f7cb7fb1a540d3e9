package il.co.calrivia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import il.co.calrivia.base.BaseApplication;

import java.util.List;

public abstract class BaseExpandableListAdapterBase<T> extends BaseExpandableListAdapter {

    protected Context context;
    protected List<T> items;
    protected int groupViewLayoutResourceId;
    protected int childViewLayoutResourceId;
    protected LayoutInflater layoutInflater;

    /**
     * Stores the caller's list itself, so addRow and removeRow change that same list.
     */
    public BaseExpandableListAdapterBase(Context context, int groupViewresourceId,
                                         int childViewresourceId, List<T> items) {
        this.items = items;
        this.groupViewLayoutResourceId = groupViewresourceId;
        this.childViewLayoutResourceId = childViewresourceId;
        this.context = context;
        // The group and child rows are both inflated with this inflater.
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are not stable, so the list cannot match rows to items by id across refreshes.
        return false;
    }
		/*
		 * (non-Javadoc)
		 * @see
		 * android.widget.ExpandableListAdapter#getGroupView(int, boolean,
		 * android.view.View, android.view.ViewGroup)
		 */

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are, so fillGroupView must reset every field it sets.
        if (convertView == null) {
            convertView = layoutInflater.inflate(groupViewLayoutResourceId, null);
        }
        fillGroupView(convertView, items.get(groupPosition), groupPosition, isExpanded);
        return convertView;
    }

    public abstract void fillGroupView(View convertView, T object,
                                       int groupPosition, boolean isExpanded);

	/*
     * (non-Javadoc)
	 * @see
	 * android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */

    @Override
    public View getChildView(final int groupPosition, final int childPosition,final boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(childViewLayoutResourceId, null);
        }
        // Passes the whole group object; the subclass picks out the child with childPosition.
        fillChildView(convertView, items.get(groupPosition), childPosition, groupPosition, isLastChild, parent);
        return convertView;
    }

    public abstract void fillChildView(View convertView, T object,
                                       int childPosition, int groupPosition,
                                       boolean isLastChild, ViewGroup parent);

	/*
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroupCount()
	 */

    @Override
    public int getGroupCount() {
        return items.size();
    }

    /**
     * <b>update row in list adapter </b><br/>
     * <p>
     * replace the matching row in data list and refresh the adapter
     *
     * @param item the data object to update
     *             </p>
     */
    public void updateRow(T item) {
        // indexOf matches by equals, so the new item must be equal to the stored one to replace
        // it.
        int index = items.indexOf(item);
        if (index != -1) {
            items.set(index,item);
        }
        // Notifies even when no matching item was found.
        notifyDataSetChanged();
    }

    /**
     * <b>add new row to list adapter </b><br/>
     * <p>
     * add new row to data list and refresh the adapter
     *
     * @param item the data object to add
     *             </p>
     */
    public void addRow(T item) {
        this.items.add(item);
        notifyDataSetChanged();
    }

    /**
     * <b>remove row to list adapter </b><br/>
     * <p>
     * remove row from data list and refresh the adapter
     *
     * @param item the data object to remove
     *             </p>
     */
    public void removeRow(T item) {
        this.items.remove(item);
        notifyDataSetChanged();
    }

    public BaseApplication app() {
        return BaseApplication.getApp();
    }

    /*
* (non-Javadoc)
* @see android.widget.ExpandableListAdapter#getGroup(int)
*/

    @Override
    public T getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    /**
     * replace the list of group items.
     *
     * @param items list of data.
     */
    public void setData(List<T> items) {
        // Does not notify, so the caller must call notifyDataSetChanged for the list to redraw.
        this.items = items;
    }
}
