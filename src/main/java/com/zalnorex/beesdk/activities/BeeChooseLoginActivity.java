/*
 * Login-method picker: four buttons lead to a guest login with the locally stored guest account,
 * the account login screen, or the Google or Facebook flow of the platform's third-party login
 * manager. Views are found by resource name through ResourceUtil at runtime. The activity
 * initialises that manager with itself, registers with BeeCloseActivityUtils, and passes every
 * activity result on to the manager.
 */
package com.zalnorex.beesdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalnorex.beesdk.platform.BeeSdkBasePlatform;
import com.zalnorex.beesdk.utils.BeeAccountInfoUtils;
import com.zalnorex.beesdk.utils.BeeCloseActivityUtils;
import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.ResourceUtil;

/**
 * 选择登录方式页面：游客、账号、Google、Facebook
 */
public class BeeChooseLoginActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "bee_choose_login_activity"));
        findViewById(ResourceUtil.getViewId(this, "choose_guest_bt")).setOnClickListener(this);
        findViewById(ResourceUtil.getViewId(this, "choose_account_bt")).setOnClickListener(this);
        findViewById(ResourceUtil.getViewId(this, "choose_facebook_bt")).setOnClickListener(this);
        // Only the Google button is kept in a local, since it may be hidden below; a GONE button
        // receives no clicks.
        Button googleButton = (Button) findViewById(ResourceUtil.getViewId(this, "choose_google_bt"));
        googleButton.setOnClickListener(this);
        // loginTag 0 才开放 Google 登录
        if (BeeSdkBasePlatform.getInstance().getLoginTag() != 0) {
            googleButton.setVisibility(View.GONE);
        }
        // The manager is given this activity before any button can be pressed.
        BeeSdkBasePlatform.getInstance().getBeeThirdLoginManager().init(this);
        BeeCloseActivityUtils.getInstance().addActivity(this);
        BeeCommonUtils.getInstance().keepImmersiveMode();
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name on each click and compared in turn; a click on any other view
        // does nothing.
        if (v.getId() == ResourceUtil.getViewId(this, "choose_guest_bt")) {
            BeeSdkBasePlatform.getInstance().doGuestLogin(this, BeeAccountInfoUtils.getGuestAccount(this));
        } else if (v.getId() == ResourceUtil.getViewId(this, "choose_account_bt")) {
            // Account login opens on top, so this picker stays in the back stack.
            startActivity(new Intent(this, BeeLoginActivity.class));
        } else if (v.getId() == ResourceUtil.getViewId(this, "choose_google_bt")) {
            BeeSdkBasePlatform.getInstance().getBeeThirdLoginManager().loginWithGoogle(this);
        } else if (v.getId() == ResourceUtil.getViewId(this, "choose_facebook_bt")) {
            BeeSdkBasePlatform.getInstance().getBeeThirdLoginManager().loginWithFacebook(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the login manager together with this activity, after the base handling.
        BeeSdkBasePlatform.getInstance().getBeeThirdLoginManager().onActivityResult(this, requestCode, resultCode, data);
    }
}
