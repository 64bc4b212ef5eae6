/*
 * Shows a titled confirmation dialog whose style, layout and view ids are all looked up by name
 * through ResourceUtil. The constructor only stores the title, content, context and callback.
 * onCreate inflates the layout, makes this dialog the click listener of both buttons and fills the
 * two text views. A click on either the back or the confirm button calls onConfirm, when a
 * callback was given, and then dismisses the dialog, so the callback fires for both buttons.
 */
package com.zalnorex.beesdk.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.ResourceUtil;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private ImageView backButton;
    private Button confirmButton;
    private TextView titleView;
    private TextView contentView;
    private Context context = null;
    private String title;
    private String content = "";

    /**
     * The single callback, run on either button click just before the dialog closes.
     */
    public interface ConfirmCallback{
        void onConfirm();
    }

    private ConfirmCallback listener=null;

    public ConfirmDialog(Context context, String title, String content , ConfirmCallback listener) {
        super(context, ResourceUtil.getStyleId(context, "commonDialog"));
        this.title = title;
        this.content = content;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getViewId(context,"btn_back")
                ||
                v.getId() == ResourceUtil.getViewId(context, "btn_confirm")){
                // A null callback is allowed; the dialog still closes.
                if(listener != null)
                    listener.onConfirm();
                this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        BeeCommonUtils.getInstance().keepImmersiveMode();
        setContentView(ResourceUtil.getLayoutId(context, "bee_confirm_dialog"));
        backButton = findViewById(ResourceUtil.getViewId(context, "btn_back"));
        backButton.setOnClickListener(this);

        confirmButton = findViewById(ResourceUtil.getViewId(context, "btn_confirm"));
        confirmButton.setOnClickListener(this);

        titleView = findViewById(ResourceUtil.getViewId(context, "text_title"));
        contentView = findViewById(ResourceUtil.getViewId(context, "text_content"));
        titleView.setText(title);
        contentView.setText(content);

        Window dialogWindow = this.getWindow();
        // A transparent window background leaves only the layout's own drawing visible around the
        // dialog content.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }
}
