package il.co.calrivia.tasks.base_search_task;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used for search operation, when Searche finish, on the response should be sent the results of the search.
 * after starting the search changed listener ,should be called with the text and data to be used for filtering results.
 * isShowProgressBarDialog = true is default, but indicate if we should throw progress bar or not.
 */
public class SearchTaskHelper<T> {

    private String text;
    private List<T> dataSource;
    private OnSearchChangedListener<T> onSearchChangedListener;
    private List<T> results;
    /**
     * Defaults to true; only a call to setIsShowProgressBarDialog(false) turns the progress bar
     * off.
     */
    private boolean isShowProgressBarDialog = true;

    /**
     * The listener stays null with this constructor until setOnSearchChangedListener is called.
     */
    public SearchTaskHelper(String text, List<T> dataSource) {
        this.text = text;
        this.dataSource = dataSource;
    }

    public SearchTaskHelper(String text, List<T> dataSource, OnSearchChangedListener<T> onSearchChangedListener) {
        this(text, dataSource);
        this.onSearchChangedListener = onSearchChangedListener;
    }

    public String getText() {
        return text;
    }

    public List<T> getDataSource() {
        return dataSource;
    }

    public void setDataSource(List<T> dataSource) {
        this.dataSource = dataSource;
    }

    public OnSearchChangedListener<T> getOnSearchChangedListener() {
        return onSearchChangedListener;
    }

    public void setOnSearchChangedListener(OnSearchChangedListener<T> onSearchChangedListener) {
        this.onSearchChangedListener = onSearchChangedListener;
    }

    public List<T> getResults() {
        // Created on first access, so this never returns null and always returns the same list,
        // which callers fill in place.
        if (results == null) {
            results = new ArrayList<>();
        }
        return results;
    }

    public void setIsShowProgressBarDialog(boolean showProgressBarDialog) {
        isShowProgressBarDialog = showProgressBarDialog;
    }

    public boolean isShowProgressBarDialog() {
        return isShowProgressBarDialog;
    }

    public interface OnSearchChangedListener<T> {
        void onSearchFinish(List<T> results);

        /**
         * Decides, for one item, whether it matches the search text.
         */
        boolean isDataContains(String text, T item);
    }

}
