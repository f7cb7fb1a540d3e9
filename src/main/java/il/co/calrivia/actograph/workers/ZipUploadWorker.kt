/*
 * Starts background uploads in new IO-dispatcher coroutine scopes, so callers return at once.
 * uploadZipFile passes a server URI to the logs manager's zip upload. s3UploadFile sends the
 * database to S3 through DatabaseExtractor, choosing the old or new database through useOldDb.
 * Before it launches, it calls saveS3UploadingProcessStarted and logs s3_start_upload. It skips
 * everything when the recorded start time is no older than 15 * TimeManager.MINTUE.
 */
package il.co.calrivia.actograph.workers

import android.content.Context
import il.co.calrivia.actograph.IFeelApplication
import il.co.calrivia.actograph.data_base.DatabaseExtractor
import il.co.calrivia.managers.TimeManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ZipUploadWorker {

    private fun app(): IFeelApplication {
        return IFeelApplication.getApp()
    }

    fun uploadZipFile(upLoadServerUri: String) {
        CoroutineScope(Dispatchers.IO).launch {
            app().userLogsManager.startUploadZipFileProcess(upLoadServerUri)
        }
    }

    fun s3UploadFile(context: Context) {
        if (!isUploadingProcessStartedAlready()) {
            app().userAccountManager.saveS3UploadingProcessStarted()
            app().analyticsManager.sendLogEventFireBase("s3_start_upload")
            CoroutineScope(Dispatchers.IO).launch {
                if (app().useOldDb()) {
                    DatabaseExtractor.uploadDbToS3Bucket(context)
                } else {
                    DatabaseExtractor.uploadNewDbToS3Bucket(context)
                }
            }
        }
    }

    // True when an upload was started within the last 15 minutes
    private fun isUploadingProcessStartedAlready(): Boolean {
        // Measured on the offset-adjusted clock.
        return app().userAccountManager.s3UploadingStartedTs >= TimeManager.getCurrentTimeWithOffsetInMilli(app()) - 15 * TimeManager.MINTUE
    }
}
