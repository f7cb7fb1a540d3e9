/*
 * Unpacks a zip archive on a background AsyncTask into the folder that holds it, and reports
 * progress and the outcome to a ZipExtractionListener. extractZip stores the listener and starts
 * an ExtractZipTask. The task holds a partial wake lock from onPreExecute until onPostExecute. In
 * doInBackground it walks the entries and creates parent folders through createDirectoriesForPath
 * before it writes each file. The outer listener field is read only when a callback fires, so
 * setExtractionListner changes who hears progress and the result even after extraction has
 * started.
 */
package il.co.calrivia.zip_handling;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import il.co.calrivia.utils.LoggingHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
	private Context context;

	private ZipExtractionListener zipExtractionListener;

	public ZipExtractor(Context context) {
		this.context = context;

	}

	public void extractZip(String zipFilePath, String zipFileName,
			ZipExtractionListener zipExtractionListener, boolean isShowProgress,
			String progressDialogString) {
		this.zipExtractionListener = zipExtractionListener;
		final ExtractZipTask extractZipTask = new ExtractZipTask(context,
				zipFilePath, zipFileName);

		// execute() passes no arguments, because the task works from the path and name given to
		// its constructor. Its progress and finish callbacks run on the main thread.
		extractZipTask.execute();
	}

	public void setExtractionListner(ZipExtractionListener zipExtractionListener) {
		this.zipExtractionListener = zipExtractionListener;
	}

	private class ExtractZipTask extends AsyncTask<String, Integer, String> {

		boolean isSuccessfulExtraction = false;
		private Context context;
		private PowerManager.WakeLock mWakeLock;
		private String zipFilePath;
		private String zipFileName;

		public ExtractZipTask(Context context, String zipFilePath,
				String zipFileName) {
			this.context = context;
			this.zipFilePath = zipFilePath;
			this.zipFileName = zipFileName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

			zipExtractionListener
					.OnProgressUpdate(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Releases the lock taken in onPreExecute on every path that reaches onPostExecute,
			// success or failure.
			mWakeLock.release();
			if (result == null) {
				isSuccessfulExtraction = false;
			} else {
				isSuccessfulExtraction = true;
			}

			zipExtractionListener
					.OnZipExtractionFinished(isSuccessfulExtraction, result);

		}

		@Override
		protected String doInBackground(String... params) {
			try (FileInputStream in = new FileInputStream(zipFilePath + File.separator
						+ zipFileName)) {
				ZipInputStream zin = new ZipInputStream(new BufferedInputStream(
						in));
				int size = 0;
				byte data[] = new byte[1024];
				ZipEntry ze = null;
				File zipFile = new File(zipFilePath + File.separator
						+ zipFileName);
				long zipFileLength = (int) zipFile.length();
				int totalUnzippedSoFar = 0;
				while ((ze = zin.getNextEntry()) != null) {
					String fileName = ze.getName();
					// reject entries that would be written outside the target folder
					File entryFile = new File(zipFilePath, fileName);
					// The trailing separator stops a sibling such as /data/mx from passing as a
					// prefix of /data/m. With folder /data/m, entry a/b.png becomes
					// /data/m/a/b.png and passes, while ../b.png resolves outside the folder and
					// throws.
					if (!entryFile.getCanonicalPath().startsWith(
							new File(zipFilePath).getCanonicalPath() + File.separator)) {
						throw new IOException("zip entry outside target folder: " + fileName);
					}
					LoggingHelper.d("fileName: " + fileName + " isDirectory: "
							+ ze.isDirectory());
					// progress is based on the compressed size read so far
					totalUnzippedSoFar = (int) (totalUnzippedSoFar + ze
							.getCompressedSize());
					// Example: a 2000-byte zip with entries of compressed size 500 and 1500
					// publishes 25 and then 100. Each value is published before that entry is
					// written, so 100 arrives when the last entry starts.
					float ratioDownloaded = (float) totalUnzippedSoFar
							/ zipFileLength;
					int percentage = (int) (ratioDownloaded * 100);
					LoggingHelper.d("percentage: " + percentage);

					publishProgress(percentage);
					if (ze.isDirectory()) {
						File unzipFile = new File(zipFilePath + File.separator
								+ fileName);
						unzipFile.mkdirs();
					} else {
						// Parent folders must exist before FileOutputStream opens the entry. An entry
						// at the top level has none to make.
						String parentFolder = new File(fileName).getParent();
						if (parentFolder != null) {
							createDirectoriesForPath(zipFilePath, parentFolder);
						}
						
						String filePath = zipFilePath + File.separator
								+ fileName;
						try (FileOutputStream fout = new FileOutputStream(filePath)) {
							// Copies the current entry in chunks of up to 1024 bytes; read returns
							// -1 at the end of that entry, not at the end of the archive.
							while ((size = zin.read(data)) != -1) {
								fout.write(data, 0, size);
							}
						}

						zin.closeEntry();
					}

				}
				zin.close();

			} catch (IOException e) {
				// Any IOException, including a rejected entry, ends extraction here, and the null
				// result makes onPostExecute report failure with a null path.
				return null;
			}

			// Drops the last four characters of the name, so folder /data/m and media.zip give
			// /data/m/media.
			String result = zipFilePath + File.separator
					+ zipFileName.substring(0, zipFileName.length() - 4);

			return result;
		}

	}

	/**
	 * Creates fileNme under zipFilePath, with any missing intermediate folders, only when
	 * zipFilePath already is a directory. Otherwise it only logs, and if the entry's folder is
	 * missing, opening its FileOutputStream throws and extraction returns null.
	 */
	public void createDirectoriesForPath(String zipFilePath, String fileNme) {
		LoggingHelper.d("fileName: " + fileNme);
		LoggingHelper.d("zipFilePath: " + zipFilePath);

		StringBuffer pathForFile = new StringBuffer();
		pathForFile.append(zipFilePath);
		File checkPath = new File(pathForFile.toString());
		if (checkPath.isDirectory()) {
			pathForFile.append(File.separator).append(fileNme);
			createIfDirectory(pathForFile.toString());
		} else {
			LoggingHelper.d("not a  directory: " + pathForFile.toString());
		}

	}

	private void createIfDirectory(String path) {
		File testDirectoryExist = new File(path);
		if (!testDirectoryExist.exists()) {
			LoggingHelper.d("creating directory: " + path);
			File testDirectory = new File(path);
			testDirectory.mkdirs();
		}

	}

}
