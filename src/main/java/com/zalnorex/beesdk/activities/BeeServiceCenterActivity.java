/*
 * A title-less customer-service screen whose only click handler is a back image that finishes the
 * activity.
 */
package com.zalnorex.beesdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.ResourceUtil;

public class BeeServiceCenterActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;       // 返回按钮
    private TextView mailText;          // 邮件

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getViewId(this, "btn_back")) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, since requestWindowFeature must
        // be called before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        BeeCommonUtils.getInstance().keepImmersiveMode();
        this.setContentView(ResourceUtil.getLayoutId(this, "bee_service_center_activity"));
        backButton = (ImageView) this.findViewById(ResourceUtil.getViewId(this, "btn_back"));
        mailText = (TextView) this.findViewById(ResourceUtil.getViewId(this, "text_mail"));
        backButton.setOnClickListener(this);
    }

}
