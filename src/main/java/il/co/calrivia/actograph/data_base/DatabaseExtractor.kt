/*
 * Packs the app's database files into a timestamped zip, cuts the zip into numbered parts and
 * uploads each part to an S3 bucket, then runs one set of finishing steps after the final part.
 * The two entry points differ in what they zip: one takes only the SQLite database and its sidecar
 * files, the other adds a user-log text file and one CSV per table. Both call split, which streams
 * the zip into part files and hands each part to uploadFileToAws. The finishing steps run only
 * when that method receives the index of the tail part, which split passes only for the tail.
 */
package il.co.calrivia.actograph.data_base

import android.content.Context
import android.os.Bundle
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.amazonaws.services.s3.model.BucketAccelerateStatus
import com.amazonaws.services.s3.model.GetBucketAccelerateConfigurationRequest
import com.amazonaws.services.s3.model.PutObjectRequest
import il.co.calrivia.actograph.IFeelApplication
import il.co.calrivia.actograph.data.WriteUserLogsRequestParams
import il.co.calrivia.actograph.data_base.db_helpers.DbHelper
import il.co.calrivia.actograph.enums.ActionTypeEnum
import il.co.calrivia.actograph.managers.UserLogsManager
import il.co.calrivia.actograph.server_request.UpdateUserLastZipFileTsRequest
import il.co.calrivia.actograph.services.RealTimeLogsService
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.base.BaseEncryption
import il.co.calrivia.intefraces.OnServerRequestDoneListener
import il.co.calrivia.managers.TimeManager
import il.co.calrivia.managers.UserAccountManager
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.OptionsRequest
import il.co.calrivia.server_responses.BaseServerRequestResponse
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object DatabaseExtractor {
    /**
     * Read on each pass of split, so a new value affects only zips split after it is set.
     */
    var chunkSize: Long = 11953766L // about 11.4 MB per part
    /**
     * Read fresh on every access, so a user who logs out between calls is seen as logged out.
     */
    private val userID: String?
        get() = BaseApplication.getApp().userAccountManager.user.userIdFromFile

    /**
     * Runs the split and upload inside the caller's coroutine and returns after the last part is
     * handled; every exception is printed and swallowed.
     */
    suspend fun uploadDbToS3Bucket(context: Context) {
        try {
            IFeelApplication.getApp().analyticsManager.sendLogEventFireBase("s3_create_zip")
            val userId: String? = userID
            if (userId != null && userId.isNotEmpty()) {
                val sdf = SimpleDateFormat("dd-MM-yyyy HH-mm-ss.SSS")
                val currentTimestamp = sdf.format(Date())
                val zipName = userId + "_" + currentTimestamp + ".zip"
                // getDataFilesPath ends with a slash, so the result looks like
                // ".../dataFiles/_<user>_<dd-MM-yyyy HH-mm-ss.SSS>.zip".
                val zipPath: String = getDataFilesPath(context).toString() + "_" + zipName

                // Adds the rollback-journal, write-ahead-log and shared-memory files that SQLite
                // keeps beside the main database file.
                val paths = arrayOf(DbHelper.getInstance(context).databasePath, DbHelper.getInstance(context).databasePath + "-journal", DbHelper.getInstance(context).databasePath + "-wal", DbHelper.getInstance(context).databasePath + "-shm")
                IFeelApplication.getApp().zipFileManager.zip(paths, zipPath)
                val file = File(zipPath)
                split(file)
            } else IFeelApplication.getApp().analyticsManager.sendLogEventFireBase("s3_user_logged_out")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only writes a SEND_DB user-log request through the user logs manager and does not zip or
     * upload anything itself.
     */
    suspend fun uploadNewDbToS3Bucket(context: Context){
        IFeelApplication.getApp().userLogsManager.sendWriteUserLogRequestSuspend(
            ActionTypeEnum.SEND_DB,
            WriteUserLogsRequestParams(),
            true,
            context)

    }

    /**
     * False when the part did not reach S3.
     */
    private suspend fun uploadFileToAws(file: File, numOfNeededUploads: Long): Boolean {
        try {
            val accessKeyId: String = BaseEncryption.getAccessKeyId()
            val secretKey: String = BaseEncryption.getSecretKey()
            val bucketName: String = BaseEncryption.getBucketName()
            // Builds a new client in the EU_CENTRAL_1 region for every part, with keys read from
            // BaseEncryption.
            val s3Client = AmazonS3Client(BasicAWSCredentials(accessKeyId, secretKey), Region.getRegion(Regions.EU_CENTRAL_1))
            if (!s3Client.doesBucketExist(bucketName)) s3Client.createBucket(bucketName)
            val bucketAccelerateStage = s3Client.getBucketAccelerateConfiguration(GetBucketAccelerateConfigurationRequest(bucketName))
            // Switches the client to accelerated transfer only when the bucket reports
            // acceleration as Enabled.
            if (bucketAccelerateStage.status == BucketAccelerateStatus.Enabled.toString()) s3Client.setS3ClientOptions(S3ClientOptions.builder().setAccelerateModeEnabled(true).build())
            // The object key is the part's file name, so parts of one zip are stored side by side
            // as name.zip.001, name.zip.002, and so on.
            s3Client.putObject(PutObjectRequest(bucketName, file.name, file))

            // For ".../_u_ts.zip.003", splitting on ".zip." gives the part index "003", which
            // toLong turns into 3.
            val fileIndex = file.name.split(".zip.").toTypedArray()

            val bundle = Bundle()
            bundle.putString("index", fileIndex[1])
            IFeelApplication.getApp().analyticsManager.sendLogEventFireBase("s3_upload_split_zip_success", bundle)

            // Only the last part finishes the process
            if (numOfNeededUploads == -1L || fileIndex[1] == null || numOfNeededUploads != fileIndex[1].toLong())
                // Intermediate parts get -1, so they stop here after uploading and return success.
                return true

            IFeelApplication.getApp().analyticsManager.sendLogEventFireBase("s3_finish_upload_split_zip")

            // The finishing steps below run in a fixed order: restart real-time logging, delete
            // all local tables, mark the status closed, record that S3 was sent, then tell the
            // server.
            RealTimeLogsService.startService(IFeelApplication.getApp())

            IFeelApplication.getApp().analyticsManager.sendLogEventFireBase("s3_delete_data")

            IFeelApplication.getApp().userLogsManager.deleteAllTables()

            // Converts the stored last-update time to seconds by dividing by TimeManager.SECOND.
            val timeToSend: Long = UserAccountManager.getInstance(IFeelApplication.getApp()).lastDbUpdate / TimeManager.SECOND
            IFeelApplication.getApp().userLogsManager.updateStatusClosed(timeToSend, true, saveS3Sent = true)

            UserAccountManager.getInstance(IFeelApplication.getApp()).saveS3Sent()
            // The process is finished in both callbacks, so a failed server update still ends it,
            // and only the saved success flag records which case happened.
            val updateLastZip = UpdateUserLastZipFileTsRequest(object : OnServerRequestDoneListener {
                override fun onSuccess(requestName: String, baseServerRequest: BaseServerRequest, baseResponse: BaseServerRequestResponse) {
                    UserAccountManager.getInstance(IFeelApplication.getApp()).saveUpdateLastZipSentTsSuccess(true)
                    IFeelApplication.getApp().analyticsManager.sendLogEventFireBase("updateUserLastZipFileTs_success")
                    IFeelApplication.getApp().userLogsManager.onProcessFinished()
                }

                override fun onFailure(requestName: String, baseServerRequest: BaseServerRequest, error: BaseServerRequestResponse.ServerRequestFailureResponse) {
                    UserAccountManager.getInstance(IFeelApplication.getApp()).saveUpdateLastZipSentTsSuccess(false)
                    IFeelApplication.getApp().analyticsManager.sendLogEventFireBase("updateUserLastZipFileTs_failure")
                    IFeelApplication.getApp().userLogsManager.onProcessFinished()
                }
            })
            val optionsRequest = OptionsRequest(false, false, false)
            // Switches off the app-restart check for this request only.
            optionsRequest.isCheckRestartApp = false
            updateLastZip.optionsRequest = optionsRequest
            // The request is only queued, so this method returns true before the server answers.
            IFeelApplication.getApp().requestManager.addToRequestQueue(updateLastZip)
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure in any step, including a finishing step after putObject succeeded, is
            // reported as false.
            return false
        }
        return true
    }

    private suspend fun split(f: File) {
        try {
            // One input stream is shared by the loop and the tail block, so the tail reads exactly
            // the bytes the full parts left behind.
            val `in` = BufferedInputStream(FileInputStream(f))
            val actualSize = f.length()
            var partCounter = 0 // parts are named from 001, 002, 003, ...
            // Integer division counts the full parts. For a zip 2.5 chunks long, the loop writes
            // parts 001 and 002, leaving partCounter at 2.
            while (partCounter < actualSize / chunkSize)
            {
                val bundle = Bundle()
                bundle.putString("index", "" + partCounter)
                IFeelApplication.getApp().analyticsManager.sendLogEventFireBase("s3_split_zip", bundle)
                // Keeps the absolute path up to its first ".zip" and appends ".zip.00" plus the
                // one-based part number.
                val name = f.absoluteFile.toString().split(".zip").toTypedArray()[0] + ".zip.00" + (partCounter + 1)

                val out = BufferedOutputStream(FileOutputStream(name))
                var i: Long = 0
                // Copies exactly chunkSize bytes, one byte per read and write.
                while (i < chunkSize) {
                    i++
                    out.write(`in`.read())
                }
                out.close()
                IFeelApplication.getApp().analyticsManager.sendLogEventFireBase("s3_upload_split_zip", bundle)
                val newFile = File(name)
                // -1 marks an intermediate part, so uploading it never triggers the finish steps.
                // A part that did not reach S3 ends the split, so the tail never finishes it.
                if (!uploadFileToAws(newFile, -1)) throw IOException("${newFile.name} was not uploaded")
                partCounter++
            }
            // Continuing the 2.5-chunk example, partCounter is 2, so the test compares the size
            // against one chunk, enters the block and names the tail 003. A zip smaller than one
            // chunk skips the loop and gets tail 001.
            if (actualSize != chunkSize * (partCounter - 1)) {
                val lastPart = partCounter + 1
                val bundle = Bundle()
                bundle.putString("index", lastPart.toString())
                IFeelApplication.getApp().analyticsManager.sendLogEventFireBase("s3_split_zip", bundle)
                val name = f.absoluteFile.toString().split(".zip").toTypedArray()[0] + ".zip.00" + lastPart
                val out = BufferedOutputStream(FileOutputStream(name))
                // Copies every remaining byte until read returns -1 at end of stream.
                var b = `in`.read()
                while (b != -1) {
                    out.write(b)
                    b = `in`.read()
                }
                out.close()
                IFeelApplication.getApp().analyticsManager.sendLogEventFireBase("s3_upload_split_zip", bundle)
                val newFile = File(name)
                // Passing the tail's own index makes uploadFileToAws match it against the name's
                // suffix and run the finishing steps; the returned Boolean is not used.
                uploadFileToAws(newFile, lastPart.toLong())
            }
            `in`.close()
        } catch (e: Exception) {
            // Any failure while splitting or uploading is printed and ends the split without
            // further parts.
            e.printStackTrace()
        }
    }

    /**
     * Exposes the method as a static method to Java callers.
     */
    @JvmStatic
    fun continueUploadingNewDbToS3Bucket(context: Context) {
        try {
            IFeelApplication.getApp().analyticsManager.sendLogEventFireBase("s3_create_zip")
            val userId: String? = userID
            if (userId != null && userId.isNotEmpty()) {
                // Uses an underscore-separated, second-precision timestamp, and the name ends in
                // "_NEW.zip", unlike the zip built by uploadDbToS3Bucket.
                val sdf = SimpleDateFormat("dd-MM-yyyy_HH-mm-ss")
                val currentTimestamp = sdf.format(Date())
                val zipName = "${userId}_${currentTimestamp}_NEW.zip"
                val zipPath: String = getDataFilesPath(context = IFeelApplication.getApp())
                    .toString() + "_" + zipName

                // getFilesToUpload may throw IOException while writing the CSVs, which the catch
                // below swallows before any zip is made.
                IFeelApplication.getApp().zipFileManager.zip(
                    getFilesToUpload(),
                    zipPath
                )
                val file = File(zipPath)
                // Splitting and uploading run on a new IO-dispatcher scope that nothing keeps or
                // cancels, so this method returns before any part is uploaded.
                CoroutineScope(Dispatchers.IO).launch {
                    split(file)
                }
            } else IFeelApplication.getApp().analyticsManager.sendLogEventFireBase("s3_user_logged_out")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    fun getFilesToUpload(): Array<String> {
        // Starts with the database, its three SQLite sidecar files and the user-log text file in
        // the app path.
        val result = mutableListOf(
            IFeelApplication.getApp().databaseManager.database.databasePath,
            IFeelApplication.getApp().databaseManager.database.databasePath + "-journal",
            IFeelApplication.getApp().databaseManager.database.databasePath + "-wal",
            IFeelApplication.getApp().databaseManager.database.databasePath + "-shm",
            IFeelApplication.getApp().appManager.appPath + "/" + UserLogsManager.getUserLogsFileName() + ".txt"
        )
        for (tableName in IFeelApplication.getApp().databaseManager.getDaoListNames()) {
            // Each table is exported through tableToCsv, and the string it returns is zipped as a
            // file path.
            result.add(getCsvFile(tableName))
        }
        return result.toTypedArray()
    }

    @Throws(IOException::class)
    fun getCsvFile(tableName: String): String {
       return IFeelApplication.getApp().databaseManager.tableToCsv(tableName)
    }

    /**
     * Creates the folder if it is missing and always returns its absolute path with a trailing
     * slash.
     */
    fun getDataFilesPath(context: Context): String? {
        val file = File(("${context.filesDir.absolutePath}/dataFiles/"))
        if (!file.isDirectory) file.mkdirs()
        return file.absolutePath + "/"
    }

    /**
     * Same pattern as getDataFilesPath, but for the "ifeel" folder.
     */
    fun getIfeelPath(context: Context): String {
        val file = File(("${context.filesDir.absolutePath}/ifeel/"))
        if (!file.isDirectory) file.mkdirs()
        return file.absolutePath + "/"
    }

    fun deleteDataFilesPath(context: Context) {
        val file = File(("${context.filesDir.absolutePath}/dataFiles/"))
        // java.io.File.delete removes a directory only if it is empty, and the result is not
        // checked.
        if (file.isDirectory) file.delete()
    }
}
