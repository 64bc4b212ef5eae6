/*
 * Shown after a guest login with a JSON string in the guestReturnString extra. Entering the game
 * passes that string unchanged to the login callback, sends a notification carrying its account
 * field, and closes the page. Upgrading opens the register screen in upgrade mode and leaves this
 * page open beneath it.
 */
package com.zalnorex.beesdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalnorex.beesdk.listeners.BeeListenerManager;
import com.zalnorex.beesdk.utils.BeeCloseActivityUtils;
import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客登录后的页面：进入游戏，或升级为正式账号
 */
public class BeeGuestUpdateActivity extends Activity implements View.OnClickListener {

    private String guestReturnString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "bee_guest_update_activity"));
        guestReturnString = getIntent().getStringExtra("guestReturnString");
        findViewById(ResourceUtil.getViewId(this, "guest_enter_bt")).setOnClickListener(this);
        findViewById(ResourceUtil.getViewId(this, "guest_upgrade_bt")).setOnClickListener(this);
        BeeCloseActivityUtils.getInstance().addActivity(this);
        BeeCommonUtils.getInstance().keepImmersiveMode();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getViewId(this, "guest_enter_bt")) {
            String account = "";
            // If the JSON has no account field, the error is printed and the notification goes out
            // with an empty account, while the login callback still fires.
            try {
                account = new JSONObject(guestReturnString).getString("account");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BeeListenerManager.getInstance().callLoginCallback(0, guestReturnString);
            BeeCommonUtils.sendNotification(2000, account, 0, false);
            finish();
        } else if (v.getId() == ResourceUtil.getViewId(this, "guest_upgrade_bt")) {
            Intent intent = new Intent(this, BeeRegisterActivity.class);
            intent.putExtra("upgradeMode", true);
            // This page is not finished, so backing out of registration returns here.
            startActivity(intent);
        }
    }
}
