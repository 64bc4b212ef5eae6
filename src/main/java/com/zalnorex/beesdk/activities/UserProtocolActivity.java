/*
 * Shows a layout that is looked up by name and closes the activity when its close button is
 * tapped. The int variable is reused, holding first the layout id and then the button's view id.
 * Immersive mode is requested only after the view and its click listener are set up.
 */
package com.zalnorex.beesdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.ResourceUtil;

public class UserProtocolActivity extends Activity {
    private Button closeButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int xt = ResourceUtil.getLayoutId(this, "bee_user_protocol_activity");
        setContentView(xt);
        xt = ResourceUtil.getViewId(this, "btnClose");
        closeButton = (Button) findViewById(xt);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        BeeCommonUtils.getInstance().keepImmersiveMode();
    }
}
