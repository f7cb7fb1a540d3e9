/*
 * Compares two lists off the main thread and hands the outcome to a listener on the main thread.
 * startEquals wraps both lists and the listener in an EqualsResult and runs an EqualsTask on it;
 * doInBackground marks the result as changed or leaves it unchanged, and onPostExecute passes that
 * same EqualsResult to the listener. The caller reads isResponseChanged() inside
 * onEqualsTaskFinish.
 */
package il.co.calrivia.tasks.equals_list_task;

import android.os.AsyncTask;

import java.util.List;

public class EqualsResponseTask<T> {


    private class EqualsTask extends AsyncTask<EqualsResult, Void, EqualsResult> {

        @Override
        protected EqualsResult doInBackground(EqualsResult... inputs) {
            // Only the first argument is used; startEquals always passes exactly one.
            EqualsResult equalsResult = inputs[0];
            List<T> dataSource = equalsResult.getDataSource();
            List<T> responseSource = equalsResult.getResponseSource();

            // A size difference is enough to mark a change, so the element scan runs only for
            // lists of equal length.
            if (dataSource.size() != responseSource.size()) {
                equalsResult.setIsResponseChanged(true);
            } else {
                // Order is ignored: [a, b] against [b, a] stays unchanged. The scan only checks
                // that each data item appears somewhere in the response list, using equals().
                for (T t : dataSource) {
                    if (!responseSource.contains(t)) {
                        equalsResult.setIsResponseChanged(true);
                        break;
                    }
                }
            }
            return equalsResult;

        }

        @Override
        protected void onPostExecute(EqualsResult response) {
            // The listener travels inside the result, so this task keeps no state of its own.
            OnEqualsTaskFinishedListener onEqualsTaskFinsih = response.getOnEqualsTaskFinsih();
            if (onEqualsTaskFinsih != null) {
                onEqualsTaskFinsih.onEqualsTaskFinish(response);
            }
        }

    }

    /**
     * Start compare between two lists and send for response equalsResult
     *
     * @param source                    first source
     * @param targetSource              second source
     * @param onEqualsTaskFinishedListener listener for task response
     */
    public void startEquals(List<T> source, List<T> targetSource, OnEqualsTaskFinishedListener onEqualsTaskFinishedListener) {

        EqualsResult equalsResult = new EqualsResult(source, targetSource, onEqualsTaskFinishedListener);
        new EqualsTask().execute(equalsResult);

    }

    public static class EqualsResult<T> {
        private List<T> dataSource;
        private List<T> responseSource;
        private OnEqualsTaskFinishedListener onEqualsTaskFinsih;

        /**
         * Defaults to false, so the result reports a change only when doInBackground sets it.
         */
        private boolean isResponseChanged;

        public EqualsResult(List<T> dataSource, List<T> responseSource, OnEqualsTaskFinishedListener onEqualsTaskFinishedListener) {
            this.dataSource = dataSource;
            this.responseSource = responseSource;
            this.onEqualsTaskFinsih = onEqualsTaskFinishedListener;
        }

        public List<T> getDataSource() {
            return dataSource;
        }

        public List<T> getResponseSource() {
            return responseSource;
        }

        public void setIsResponseChanged(boolean isChanged) {
            this.isResponseChanged = isChanged;
        }

        public boolean isResponseChanged() {
            return this.isResponseChanged;
        }

        public OnEqualsTaskFinishedListener getOnEqualsTaskFinsih() {
            return this.onEqualsTaskFinsih;
        }
    }

    public interface OnEqualsTaskFinishedListener<T> {
        void onEqualsTaskFinish(EqualsResult result);
    }
}
