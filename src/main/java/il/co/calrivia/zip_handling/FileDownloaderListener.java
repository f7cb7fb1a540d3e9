/*
 * Callbacks for download progress percentages and the final result with its file.
 */
package il.co.calrivia.zip_handling;

import java.io.File;

public interface FileDownloaderListener {
    void OnDownloadFinished(boolean result, File file);
    void onProgressUpdate(int progress);
}
