/*
 * Lets the player pick a web payment method for the order id passed in the intent; each method's
 * button is shown only when BeeInitData enables it. Coda builds its URL with getCopyOrderUrl and
 * Razer with getOrderUrl, and both open in BeeRazerPayWebView. Every click, including close,
 * finishes this screen.
 */
package com.zalnorex.beesdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalnorex.beesdk.platform.BeeInitData;
import com.zalnorex.beesdk.platform.BeeSdkBasePlatform;
import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.ResourceUtil;

/**
 * 网页支付方式选择页面：只列出已开启的支付方式
 */
public class BeeH5PaySelectActivity extends Activity implements View.OnClickListener {

    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "bee_h5_pay_select_activity"));
        orderId = getIntent().getStringExtra("orderId");
        BeeInitData initData = BeeSdkBasePlatform.getInstance().getBeeInitData();
        View codaButton = findViewById(ResourceUtil.getViewId(this, "pay_coda_bt"));
        View razerButton = findViewById(ResourceUtil.getViewId(this, "pay_razer_bt"));
        // GONE also removes the view from layout, so a disabled method can be neither seen nor
        // clicked.
        codaButton.setVisibility(initData.isCodaPay() ? View.VISIBLE : View.GONE);
        razerButton.setVisibility(initData.isRazePay() ? View.VISIBLE : View.GONE);
        codaButton.setOnClickListener(this);
        razerButton.setOnClickListener(this);
        findViewById(ResourceUtil.getViewId(this, "pay_close_bt")).setOnClickListener(this);
        BeeCommonUtils.getInstance().keepImmersiveMode();
    }

    @Override
    public void onClick(View v) {
        // url stays null for the close button, so that click only finishes the screen.
        String url = null;
        if (v.getId() == ResourceUtil.getViewId(this, "pay_coda_bt")) {
            url = BeeCommonUtils.getInstance().getCopyOrderUrl(orderId);
        } else if (v.getId() == ResourceUtil.getViewId(this, "pay_razer_bt")) {
            url = BeeCommonUtils.getInstance().getOrderUrl(orderId);
        }
        if (url != null) {
            Intent intent = new Intent(this, BeeRazerPayWebView.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
        // Finishing after startActivity means backing out of the payment page skips this screen.
        finish();
    }
}
