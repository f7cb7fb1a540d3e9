/*
 * Shows a flat list of items held in a list of T, one row per item. getView reuses the recycled
 * row or inflates the layout resource, sets a click handler that passes the row's position to the
 * optional listener, then lets the subclass fill the row through fillView. setNewData swaps the
 * backing list and refreshes.
 */
package il.co.calrivia.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import il.co.calrivia.base.BaseApplication;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    private BaseApplication baseApplication;
    private List<T> dataList;
    private final int resource;
    protected abstract void fillView(T data, int position, View convertView);
    private OnItemClickedListener onItemClickedListener;

    public BaseListAdapter(BaseApplication application, int layout, List<T> data) {
        resource = layout;
        this.dataList = data;
        this.baseApplication = application;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final T item = dataList.get(position);

        View view = convertView;

        if (view == null) {

            // A recycled view keeps the contents of its earlier row until fillView overwrites
            // them.
            view = View.inflate(parent.getContext(), resource, null);
        }

        // A new handler is set on every bind so a recycled view reports its current position, not
        // the one it was first shown at.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is read at click time, so one set after rows are shown still gets
                // clicks.
                if (onItemClickedListener != null) {

                    onItemClickedListener.onItemClicked(v, position);

                }
            }
        });

        fillView(item, position, view);

        return view;
    }

    public void setNewData(List<T> data) {
        // The list is held by reference, so later changes made to it elsewhere need
        // notifyDataSetChanged to show.
        this.dataList = data;
        notifyDataSetChanged();
    }

    /**
     * get the BaseApplication instance.
     *
     * @return BaseApplication instance.
     */
    protected BaseApplication getBaseApplication() {
        return baseApplication;
    }

    /**
     * set on list item click listener
     *
     * @param onItemClickedListener interface implementation
     */
    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * interface for creating a listener for clicked items.
     */
    public interface OnItemClickedListener {
        void onItemClicked(View v, int position);
    }

    public List<T> getDataList() {
        return dataList;
    }
}
