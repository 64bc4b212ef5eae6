/*
 * Builds an indeterminate progress dialog that back presses and outside taps cannot dismiss. The
 * private constructor forces creation through the nested builder, which stores the title and
 * message and applies both in create().
 */
package com.zalnorex.beesdk.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Loading dialog with a title and a message
 *
 * 加载框
 */
public class BeeLoadingDialog extends ProgressDialog {

    private BeeLoadingDialog(Context context) {
        super(context);
    }

    public static class BeeLoadingDialogBuilder {
        private Context context;
        private String title;
        private String message;

        public BeeLoadingDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Both values are replaced together, so a second call keeps only the last pair. If this is
         * never called, the title and message stay null.
         */
        public BeeLoadingDialogBuilder setContent(String title, String message) {
            this.title = title;
            this.message = message;
            return this;
        }

        public BeeLoadingDialog create() {
            BeeLoadingDialog dialog = new BeeLoadingDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
