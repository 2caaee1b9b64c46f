/*
 * Keeps at most one loading dialog in a static field. Starting a new one dismisses the old one
 * first, and the user cannot cancel it, so the caller must call dismissLoadingDialog.
 */
package com.tellerel.sdk2.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The loading dialog shown while a screen waits for the server.
 */
public class LoadDialog {

    public static AlertDialog dialog;

    public static void loadingStart(Context context, String message) {
        dismissLoadingDialog();
        dialog = new AlertDialog.Builder(context).setMessage(message).setCancelable(false).create();
        dialog.show();
    }

    public static void dismissLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
