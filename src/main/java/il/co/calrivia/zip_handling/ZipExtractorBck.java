/*
 * Unpacks a zip archive into its own folder on an AsyncTask while a cancelable ProgressDialog is
 * shown, then reports success and the extracted folder path to a ZipExtractionListener. extractZip
 * builds the dialog before it starts the task, because onPreExecute shows the dialog and later
 * callbacks close it. A partial wake lock is held from onPreExecute until onPostExecute or
 * onCancelled. For each entry, doInBackground checks that the entry stays inside the target folder
 * and makes its parent folders through createDirectoriesForPath. It then creates the directory or
 * writes the file.
 */
package il.co.calrivia.zip_handling;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class ZipExtractorBck {
	private Context context;

	private ProgressDialog progressDialog;

	private ZipExtractionListener zipExtractionListener;

	public ZipExtractorBck(Context context) {
		this.context = context;

	}

	public void extractZip(String zipFilePath, String zipFileName,
			ZipExtractionListener zipExtractionListener, boolean isShowProgress,
			String progressDialogString) {
		this.zipExtractionListener = zipExtractionListener;
		final ExtractZipTask extractZipTask = new ExtractZipTask(context,
				zipFilePath, zipFileName);
		initProgressDialog(extractZipTask, progressDialogString);
		extractZipTask.execute();
	}

	private void initProgressDialog(final ExtractZipTask extractZipTask,
			String progressDialogString) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(progressDialogString);
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute once
				// doInBackground returns, and true also interrupts the worker thread.
				extractZipTask.cancel(true);
			}
		});
	}

	public ZipExtractionListener getDownloadListner() {
		return zipExtractionListener;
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
			progressDialog.show();

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// The first progress value turns the bar from indeterminate into a 0 to 100 scale.
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			mWakeLock.release();
			progressDialog.dismiss();
			if (result == null) {
				isSuccessfulExtraction = false;
			} else {
				isSuccessfulExtraction = true;
			}

			zipExtractionListener
					.OnZipExtractionFinished(isSuccessfulExtraction, result);

		}

		@Override
		protected void onCancelled() {
			// The user cancelled the dialog, which dismisses itself; the extraction counts as failed.
			mWakeLock.release();
			// Reports the same outcome an IOException gives: false with a null path.
			zipExtractionListener.OnZipExtractionFinished(false, null);
		}

		@Override
		protected String doInBackground(String... params) {
			LoggingHelper.entering();
			try (FileInputStream in = new FileInputStream(zipFilePath + File.separator
						+ zipFileName)) {
				ZipInputStream zin = new ZipInputStream(new BufferedInputStream(
						in));
				int size;
				byte data[] = new byte[1024];
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					String filePath = null;

						FileOutputStream fout = null;
						String fileName = ze.getName();
						LoggingHelper.d("file name is: " + fileName + " isDirectory: " + ze.isDirectory());
						// reject entries that would be written outside the target folder
						File entryFile = new File(zipFilePath, fileName);
						// The trailing separator keeps /data/mx from counting as inside /data/m. A
						// failing entry throws, and the catch below turns that into a null result.
						if (!entryFile.getCanonicalPath().startsWith(
								new File(zipFilePath).getCanonicalPath() + File.separator)) {
							throw new IOException("zip entry outside target folder: " + fileName);
						}

						// Runs for directory entries too. The loop in createDirectoriesForPath
						// skips the last path element, so the folder itself is made by mkdirs
						// below.
						createDirectoriesForPath(zipFilePath, fileName);
						if (ze.isDirectory()) {
							LoggingHelper.d("creating directory: " + zipFilePath + File.separator + fileName);
							new File(zipFilePath +  File.separator + fileName).mkdirs();
							// continue skips closeEntry, which is harmless because getNextEntry
							// moves past the current entry on its own.
							continue;
						}

						filePath = zipFilePath + File.separator + fileName;
						LoggingHelper.d("path: " + filePath);

						fout = new FileOutputStream(filePath);

						try {
							while ((size = zin.read(data)) != -1) {
								fout.write(data, 0, size);
							}
						} finally {
							// Closing in finally releases the output file even when read or write
							// throws.
							fout.close();
						}
						zin.closeEntry();

				}
				zin.close();

			} catch (IOException e) {
				return null;
			}

			// Example: folder /data/m and media.zip give /data/m/media, because the last four
			// characters of the name are dropped.
			String result = zipFilePath + File.separator
					+ zipFileName.substring(0, zipFileName.length() - 4);

			return result;
		}

	}

	/**
	 * Makes each parent folder of an entry one level at a time. Example: img/icons/a.png splits
	 * into img, icons and a.png, which creates zipFilePath/img and then zipFilePath/img/icons. A
	 * directory entry img/ splits into just img, so nothing is made here.
	 */
	public void createDirectoriesForPath(String zipFilePath, String fileNme) {
		LoggingHelper.d("fileName: " + fileNme);
		LoggingHelper.d("zipFilePath: " + zipFilePath);

		StringBuffer pathForFile = new StringBuffer();
		pathForFile.append(zipFilePath);

		// create every parent folder of the entry, skipping the last path element
		String[] elements = fileNme.split(File.separator);
		for (int i = 0; i < elements.length - 1; i++) {
			LoggingHelper.d("path element: " + elements[i]);
			pathForFile.append(File.separator).append(elements[i]);
			createIfDirectory(pathForFile.toString());
		}

	}

	/**
	 * mkdirs on a folder that already exists makes nothing and returns false, which is ignored, so
	 * no existence check is needed.
	 */
	private void createIfDirectory(String path) {
		LoggingHelper.d("creating for: " + path);
		LoggingHelper.d("creating directory: " + path);
		File testDirectory = new File(path);
		testDirectory.mkdirs();

	}

}
