package il.co.calrivia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import il.co.calrivia.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.RecyclerViewHolder> {

    private static final int NO_POSITION = -1;

    private int[] layoutResourcesArr;
    private List<T> mItems;
    private BaseApplication baseApplication;
    private LayoutInflater inflater;
    private View view;
    private OnItemSelectedListener<T> onItemSelectedListener;


    public BaseRecyclerAdapter(BaseApplication application, List<T> mItems, int... layResourcesArr) {
        this.baseApplication = application;
        this.layoutResourcesArr = layResourcesArr;
        this.mItems = mItems;
        // Inflates with the application context, not an activity context.
        inflater = LayoutInflater.from(application);
    }


    protected BaseApplication app() {
        return baseApplication;
    }

    public List<T> getData() {
        return mItems;
    }

    protected String getMediaUrl() {
        return app().getSessionData().getGeneralDeclarationResponse().getMediaServer();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    public void setNewData(List<T> data) {

        // Copies into the existing list, so a list taken from getData still shows the new
        // contents. data is copied first, as it may be that same list.
        data = new ArrayList<>(data);
        mItems.clear();
        mItems.addAll(data);
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {

        // The old size is the first new index. With 5 items and 3 added, positions 5 to 7 are
        // announced.
        int start = mItems.size();
        mItems.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }


    public void addItemAtPosition(T item, int position) {
        // Replaces the item at an existing position; the position must already be in range.
        this.mItems.set(position, item);
        notifyItemChanged(position);
    }

    public void removeItem(T item) {
        // The index is taken before removal, because afterwards the item is no longer in the list.
        int index = mItems.indexOf(item);
        if (this.mItems.remove(item))
            notifyItemRemoved(index);
    }

    public T getItemAt(int position) {
        // Returns null only for an empty list; otherwise position must be in range.
        return mItems.isEmpty() ? null : mItems.get(position);
    }

    public int getPositionBy(T obj) {
        return mItems.indexOf(obj);
    }

    @Override
    public int getItemCount() {
        // A null list is replaced by an empty one here, so later calls can use mItems.
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public abstract RecyclerViewHolder onCreateViewHolder(ViewGroup parent, View view, int viewType);

    @Override
    public BaseRecyclerAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType indexes layoutResourcesArr. Inflating with the parent and false applies its
        // layout parameters without attaching the view, since RecyclerView adds it itself.
        view = inflater.inflate(layoutResourcesArr[viewType], parent, false);

        return onCreateViewHolder(parent, view, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerViewHolder holder, int position, List<Object> payloads) {
        holder.updateRowData(getItemAt(position), position, payloads);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    protected void notifyOnItemSelected(int position, View v) {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(getItemAt(position), position, v);
        }
    }

    /**
     * custom view holder for row item
     *
     * @param <T> the custom object type
     */
    public abstract class RecyclerViewHolder<T> extends RecyclerView.ViewHolder {

        /**
         * One listener per holder handles the row and any views passed to onItemViewClick.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read at click time, so it follows moves made after the row was
                // bound. A row being removed or rebound has no position and is not reported.
                if (getAdapterPosition() != NO_POSITION)
                    notifyOnItemSelected(getAdapterPosition(), v);
            }
        };

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(onClickListener);
        }

        public abstract void updateRowData(T item, int position, List<Object> payloads);

        protected void onItemViewClick(View view) {
            view.setOnClickListener(onClickListener);
        }

        protected int getCurrentPosition() {
            return getAdapterPosition();
        }

        protected void setClickable(boolean clickable) {
            this.itemView.setClickable(clickable);
        }

        protected T getItem() {
            // Unchecked cast from the adapter's item type to the holder's type parameter. A row
            // being removed or rebound has no position and so no item.
            return getAdapterPosition() == NO_POSITION ? null : (T) getItemAt(getAdapterPosition());
        }
    }


    /**
     * public interface for adapter recycler item selected
     *
     * @param <T> the object custom type
     */
    public static interface OnItemSelectedListener<T> {

        public void onItemSelected(T item, int position, View v);
    }

}
