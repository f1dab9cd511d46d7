/*
 * Builds and shows Android alert dialogs through one shared instance. The first overload takes a
 * title resource id and shows a single neutral button. The second takes a string title and shows
 * either one neutral button or a positive/negative pair, depending on which labels and listeners
 * are given. Each call makes a new builder and shows the dialog at once.
 */
package com.milenex.inphoshop.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogUtils {

    public static final AlertDialogUtils instance = new AlertDialogUtils();

    public static AlertDialogUtils getInstance() {
        return instance;
    }

    /**
     * The title is a string resource id, and the one neutral button carries centerMessage and its
     * listener.
     */
    public void showAlert(final Activity activity,
                          final int title,
                          final String message,
                          final int icon,
                          final String centerMessage,
                          final DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(centerMessage, onClickListener)
                .show();
    }

    public void showAlert(final Activity activity,
                          final String title,
                          final String message,
                          final int icon,
                          final String leftMessage,
                          final String rightMessage,
                          final DialogInterface.OnClickListener leftClick,
                          final DialogInterface.OnClickListener rightClick) {
        // With no left listener or no right label, only a neutral button is shown. It takes the
        // left label unless that is null, else the right one, and the left listener unless that is
        // null, else the right one. Example: leftMessage and leftClick null, rightMessage "Close",
        // gives one "Close" button wired to rightClick.
        if (leftClick == null || rightMessage == null) {
            new AlertDialog.Builder(activity)
                    .setIcon(icon)
                    .setTitle(title)
                    .setMessage(message)
                    .setNeutralButton(leftMessage == null ? rightMessage : leftMessage,
                            leftClick == null ? rightClick : leftClick)
                    .show();
        } else {
            // When both are present, left becomes the positive button and right the negative, so
            // their screen order follows the platform's positive/negative layout.
            new AlertDialog.Builder(activity)
                    .setIcon(icon)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(leftMessage, leftClick)
                    .setNegativeButton(rightMessage, rightClick)
                    .show();
        }
    }
}
