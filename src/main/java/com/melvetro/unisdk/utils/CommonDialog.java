/*
 * Builds a non-cancellable two-button AlertDialog from optional title and message texts, fixed
 * button labels and an optional click listener. Builder setters return the builder for chaining.
 * create() reads title and content at that moment, while the listener field is read only when a
 * button is pressed.
 */
package com.melvetro.unisdk.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 通用确认/取消对话框
 */
public class CommonDialog {

    /**
     * Exactly one method fires per press: confirm for the positive button, cancel for the
     * negative.
     */
    public interface OnCommonDialogClickListener {
        void confirm();

        void cancel();
    }

    public static class Builder {
        private Context context;
        private String confirmText;
        private String cancelText;
        private String title;
        private String content;
        private OnCommonDialogClickListener listener;

        /**
         * Button labels are fixed here; title, content and listener are optional and may remain
         * null.
         */
        public Builder(Context context, String confirmText, String cancelText) {
            this.context = context;
            this.confirmText = confirmText;
            this.cancelText = cancelText;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setOnCommonDialogClick(OnCommonDialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Dialog create() {
            // Because of setCancelable(false), back and outside taps leave the dialog open, so
            // cancel() runs only from the negative button.
            return new AlertDialog.Builder(context).setTitle(title).setMessage(content).setCancelable(false)
                    .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The handler reads the Builder's listener when the button is pressed,
                            // so a listener set after create() still gets the press; with none
                            // set, the press only closes the dialog.
                            if (listener != null) {
                                listener.confirm();
                            }
                        }
                    })
                    .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.cancel();
                            }
                        }
                    }).create();
        }
    }
}
