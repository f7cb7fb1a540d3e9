/*
 * Callbacks for extraction progress, then the result with the output folder path.
 */
package il.co.calrivia.zip_handling;

public interface ZipExtractionListener {
    void OnZipExtractionFinished(boolean result, String newFolderPath);

    void OnProgressUpdate(int progress);
}
