/*
 * Sends an XML string as a UTF-8 POST to a URL as soon as it is constructed and keeps the
 * response, then DownloadFromUrl saves that response body as a zip file under
 * Config.PATH_DOWNLOADZIP. The constructor therefore performs network I/O, and DownloadFromUrl
 * must be called on the same instance afterwards, since it only reads the stored response. Either
 * step, on failure, logs the error, prepares a Looper on the calling thread and shows an alert
 * whose OK button finishes the activity.
 */
package com.milenex.inphoshop.android.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.constants.Config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class DownloadManager {
    private String strUrl;
    private Activity context;
    private String params;
    /**
     * Set by openConnection and consumed once by DownloadFromUrl; stays null if the request threw.
     */
    private HttpResponse response;
    private final static Logger logger = LoggerFactory.getLogger(DownloadManager.class);


    public DownloadManager(Activity context, String strUrl, String params) {
        this.context = context;
        this.strUrl = strUrl;
        this.params = params;
        openConnection();
    }

    private void openConnection() {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(strUrl);
        StringEntity se;
        try {

            se = new StringEntity(params, "UTF-8");

            se.setContentType("text/xml");

            httppost.setEntity(se);
            response = httpclient.execute(httppost);

        } catch (Exception ex) {
            logger.error("Connection Failed", ex);
            // Looper.prepare gives the current thread a message queue so the dialog can be built
            // here, and Looper.loop then runs that queue, blocking this thread while it runs.
            Looper.prepare();
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Internet connection problem")
                    .setMessage(
                            "Unable to connect to the Internet, please recheck your "
                                    + "Internet connection and retry")
                    .setNeutralButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int which) {
                                    try {
                                        // Any exception from finish is swallowed so the click
                                        // handler cannot throw.
                                        context.finish();
                                    } catch (Exception e) {
                                    }
                                }
                            }).show();
            Looper.loop();
        }

    }

    public void DownloadFromUrl() {
        try {
            // The URL object is only used in the log line below.
            URL url = new URL(strUrl);

            String[] arr  = strUrl.split("/");
            String fileName = arr[arr.length - 1] +  ".zip";

            File file = new File(Config.PATH_DOWNLOADZIP + fileName);

            long startTime = System.currentTimeMillis();
            logger.debug("download begining");
            logger.debug("download url:" + url);
            logger.debug("downloaded file name:" + fileName);

            // If the constructor's request failed, response is null and this line throws, which
            // lands in the catch below and shows the alert.
            InputStream is = response.getEntity().getContent();
            try {
            int status = response.getStatusLine().getStatusCode();
            // Integer division accepts any 2xx: 204 gives 2 and passes, 302 gives 3 and throws.
            if (status / 100 != 2) {
                throw new IOException("HTTP status " + status);
            }

            BufferedInputStream bis = new BufferedInputStream(is);
            // 50 is only the starting capacity; the buffer grows as bytes are appended one at a
            // time, so the whole body is held in memory before the file is written.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);

            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baf.toByteArray());
            } finally {
                fos.close();
            }
            } finally {
                is.close();
            }
            // Whole seconds via integer division, so 1999 ms is logged as 1 sec.
            logger.debug("download ready in"+ ((System.currentTimeMillis() - startTime) / 1000)+ " sec");

        } catch (Exception ex) {
            ex.printStackTrace();
            logger.debug("Error: " + ex);

            Looper.prepare();
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Internet connection problem")
                    .setMessage(
                            "Unable to connect to the Internet, please recheck your "
                                    + "Internet connection and retry")
                    .setNeutralButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int which) {
                                    try {
                                        context.finish();
                                    } catch (Exception e) {
                                    }
                                }
                            }).show();
            Looper.loop();
        }
    }

}
