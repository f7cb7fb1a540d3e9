package il.co.calrivia.actograph.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.R;
import il.co.calrivia.actograph.managers.ZipFileManager;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.utils.LoggingHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Static helpers for uploading the zipped database and building the service notification.
 */
public class Utils {

    /**
     * Zips filesPaths into sourceFileUri and POSTs it as multipart. Returns the parsed response
     * only on HTTP 200; otherwise returns responseObject as passed in. No exception escapes; each
     * is reported as an analytics event.
     */
    public static BaseServerRequestResponse uploadZipFile(ZipFileManager zipFileManager, HashMap<String, String> params, String upLoadServerUri, String sourceFileUri,
                                                          String filesPaths[], BaseServerRequestResponse responseObject) {
        // The name uses a day-month-year pattern, so uploads on the same day share one name.
        String filename = new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ".zip";

        // The archive must be written before it is opened for reading below.
        zipFileManager.zip(filesPaths, sourceFileUri);
        File sourceFile = new File(sourceFileUri);

        DataOutputStream toServerDOS = null;
        BufferedReader fromServerBR = null;
        String boundary = "*****";
        FileInputStream fis = null;
        int serverResponseCode = 0;
        // Only maxBufferSize is initialised here, to 1048576 (1 MiB); it serves as the chunk cap.
        // The other ints are assigned inside the try.
        int bytesRead, bytesAvailable, bufferSize, maxBufferSize = 1024 * 1024;
        byte[] buffer;
        // The same bundle is reused for every event, so the response and exception events also
        // carry the filename.
        Bundle bundle = new Bundle();
        bundle.putString("filename", filename);
        IFeelApplication.getApp().getAnalyticsManager().sendLogEventFireBase("upload_db_zip_file_attempt", bundle);
        try {
            fis = new FileInputStream(sourceFile);
            URL url = new URL(upLoadServerUri);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            conn.setRequestProperty("filename", filename);

            toServerDOS = new DataOutputStream(conn.getOutputStream());

            StringBuilder sb = new StringBuilder();

            sb.append("--").append(boundary + "\n");
            sb.append("");

            // Emits one form part per entry, in HashMap iteration order, which is not fixed.
            for (String key : params.keySet()) {
                sb.append("Content-Disposition: form-data; name=\"" + key + "\"\n");
                sb.append("\n" + params.get(key) + "\n");
                sb.append("--").append(boundary + "\n");
            }

            sb.append("Content-Disposition: form-data; name=\"" + "userDeviceDBFile" + "\";filename=\""
                    + filename + "\";\n");
            sb.append("Content-Type:application/zip;\n");
            sb.append("\n");

            toServerDOS.writeBytes(sb.toString());

            bytesAvailable = fis.available();
            // Each chunk is at most 1 MiB, for example 3 MiB is read as three 1 MiB chunks. An
            // empty file gives a size of 0; read then returns 0, so nothing is sent.
            bufferSize = Math.min(bytesAvailable, maxBufferSize);

            buffer = new byte[bufferSize];
            bytesRead = fis.read(buffer, 0, bufferSize);

            // A read of length 0 returns 0, so the loop ends once available() reports nothing
            // left.
            while (bytesRead > 0) {
                toServerDOS.write(buffer, 0, bufferSize);

                bytesAvailable = fis.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fis.read(buffer, 0, bufferSize);
            }

            toServerDOS.writeBytes("\r\n");
            toServerDOS.writeBytes("--" + boundary + "--" + "\r\n");

            // This sends the request and blocks for the reply, so the whole body must already be
            // written.
            serverResponseCode = conn.getResponseCode();
            conn.getResponseMessage();

            if (serverResponseCode == 200) {
                StringBuilder outputString = new StringBuilder();
                fromServerBR = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = fromServerBR.readLine()) != null) {
                    outputString.append(line);
                }
                // Malformed JSON throws and is caught below. responseObject then stays as passed
                // in.
                JSONObject object = new JSONObject(outputString.toString());
                responseObject = responseObject.createResponse(object);
                LoggingHelper.d(outputString.toString());
                bundle.putString("response", outputString.toString());
            }
            bundle.putString("serverResponseCode", String.valueOf(serverResponseCode));
            IFeelApplication.getApp().getAnalyticsManager().sendLogEventFireBase("upload_db_zip_file_response", bundle);
            fis.close();

            toServerDOS.flush();
            toServerDOS.close();
        } catch (MalformedURLException ex) {
            // Same event name as the general catch; only the bundle key tells the two cases apart.
            bundle.putString("malformed_url_exception", ex.toString());
            IFeelApplication.getApp().getAnalyticsManager().sendLogEventFireBase("upload_db_zip_file_exception", bundle);
        } catch (Exception e1) {
            bundle.putString("exception", e1.toString());
            IFeelApplication.getApp().getAnalyticsManager().sendLogEventFireBase("upload_db_zip_file_exception", bundle);
        } finally {
            try {
                if (fis != null) fis.close();
                if (toServerDOS != null) toServerDOS.close();
                if (fromServerBR != null) fromServerBR.close();
            } catch (IOException ignored) {
            }
        }
        return responseObject;
    }

    /**
     * Builds a new notification on every call, unlike NotificationCreator, which caches one.
     */
    public static Notification buildNotification(Context context, String channelName, String title) {
        String channelId = String.valueOf(android.R.attr.id);

        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        return notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.notification_image_144)
                .setContentTitle(title != null ? title : "App is running in background")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
    }
}
