/*
 * Static helpers for timing logs, a service-unavailable alert and dp-to-pixel conversion.
 * logOperationTime joins the two time helpers into one entry per call, appended to a file under
 * external storage. Write failures are only logged.
 */
package com.milenex.inphoshop.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.constants.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {
    private static final Logger logger = LoggerFactory.getLogger(CommonUtils.class);

    /**
     * Uses the local time zone and a 12-hour clock with no AM/PM marker, so 14:05:09 and 02:05:09
     * print the same.
     */
    public static String logTheTime()
    {

        //get the current time for logging purposes
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - hh:mm:ss");
        Date now = new Date();
        String stDate = dateFormat.format(now);

        return stDate;

    }

    /**
     * Epoch milliseconds, written beside the formatted time so entries can be ordered exactly
     * despite the 12-hour text.
     */
    public static long logTheTimeInMilliSeconds()
    {

        //get the current time for logging purposes
        Date now = new Date();
        return now.getTime();

    }

    /**
     * Appends a timestamped entry for an operation to the log file.
     * @param operation - name of the operation
     */
    public static void logOperationTime(String operation)
    {

        try
        {
            // The path is the external storage root plus Config.PATH_LOGFILE; the parent directory
            // is not created here.
            File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Config.PATH_LOGFILE);
            File fileName = sdCard.getParentFile();
            FileWriter fw;
            // A file with no parent path is opened for overwrite; otherwise the writer appends, so
            // repeated calls add entries.
            if (fileName ==null)
                fw = new FileWriter(sdCard);
            else
                fw = new FileWriter(sdCard, true);

            PrintWriter out = new PrintWriter(fw);

            // Each entry starts with a newline, then the formatted time, " || ", the millis, " | "
            // and the operation name. The file therefore begins with an empty line and ends
            // without a newline.
            String content = "\n"+logTheTime() + " || " + logTheTimeInMilliSeconds() + " | " + operation;
            out.append(content);
            out.flush();
            out.close();

        }
        catch (IOException e)
        {
            // IOExceptions are logged and swallowed, so the caller never learns that a write
            // failed.
            logger.error(e);
        }
    }

    /**
     * The context must be able to host a dialog. The single OK button only dismisses it, and any
     * exception from the dismiss is ignored.
     */
    public static void alertServiceUnavailable(final Context context)  {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.service_unavail_title)
                .setMessage(R.string.service_unavail_msg)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int i) {
                        try {
                            dlg.dismiss();
                        } catch (Exception e) {
                        }

                    }
                }).show();
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi divided by 160 is the dp scale: 10 dp at 480 dpi gives 10 × 3 = 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

}
