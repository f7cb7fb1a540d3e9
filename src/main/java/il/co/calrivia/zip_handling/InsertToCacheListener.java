/*
 * Callbacks for image cache insertion: a status count, then completion.
 */
package il.co.calrivia.zip_handling;

public interface InsertToCacheListener {
    void onProgressUpdate(int status);

    void onInsertionFinished();
}
