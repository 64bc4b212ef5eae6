/*
 * Non-cancelable alert with confirm and cancel buttons whose labels come from string resources
 * looked up by name; each click is forwarded to the matching callback method.
 */
package com.zalnorex.beesdk.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalnorex.beesdk.utils.ResourceUtil;

/**
 * Confirm / cancel dialog
 *
 * 确认/取消对话框
 */
public class CommonDialog2 extends AlertDialog {

    public interface DialogCallback {
        void cancel();

        void confirm();
    }

    /**
     * The callback is only used inside the click listeners, so a null callback fails at the first
     * click rather than here.
     */
    public CommonDialog2(Context context, String title, String content, final DialogCallback callback) {
        super(context);
        setTitle(title);
        setMessage(content);
        setCancelable(false);
        // setCancelable(false) blocks back presses and outside taps, so these two buttons are the
        // user's only way to close the dialog.
        setButton(BUTTON_POSITIVE, context.getString(ResourceUtil.getStringId(context, "tip_confirm")),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.confirm();
                    }
                });
        setButton(BUTTON_NEGATIVE, context.getString(ResourceUtil.getStringId(context, "tip_cancel")),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                    }
                });
    }
}
