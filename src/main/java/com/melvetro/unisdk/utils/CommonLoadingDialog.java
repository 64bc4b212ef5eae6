/*
 * Keeps a single indeterminate, non-cancellable progress dialog bound to one activity. Asking for
 * the instance with a different activity dismisses the old dialog and replaces the instance.
 */
package com.melvetro.unisdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 全局唯一的加载框
 */
public class CommonLoadingDialog {

    private static CommonLoadingDialog instance;
    private Activity activity;
    private ProgressDialog dialog;

    private CommonLoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public static CommonLoadingDialog getInstance(Activity activity) {
        // Activities are compared by reference, so even a new instance of the same activity class
        // gets a fresh loader.
        if (instance == null || instance.activity != activity) {
            if (instance != null) {
                instance.dismiss();
            }
            instance = new CommonLoadingDialog(activity);
        }
        return instance;
    }

    public void show() {
        // The dialog is built on first show and reused by later show calls on the same instance.
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
