/*
 * Account login screen. It prefills the last saved account unless that account is a guest one,
 * requires both fields to be non-empty, hashes the password with Md5Utils, stores the hash under
 * passwordKey, and hands the account and hash to BeeSdkBasePlatform.doLogin. The register button
 * replaces this screen with the register screen.
 */
package com.zalnorex.beesdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalnorex.beesdk.network.Constants;
import com.zalnorex.beesdk.platform.BeeSdkBasePlatform;
import com.zalnorex.beesdk.utils.BeeCloseActivityUtils;
import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.Md5Utils;
import com.zalnorex.beesdk.utils.ResourceUtil;

/**
 * 账号登录页面
 */
public class BeeLoginActivity extends Activity implements View.OnClickListener {

    private EditText accountEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "bee_login_activity"));
        accountEdit = (EditText) findViewById(ResourceUtil.getViewId(this, "login_account_edit"));
        passwordEdit = (EditText) findViewById(ResourceUtil.getViewId(this, "login_password_edit"));
        findViewById(ResourceUtil.getViewId(this, "login_bt")).setOnClickListener(this);
        findViewById(ResourceUtil.getViewId(this, "login_register_bt")).setOnClickListener(this);
        // 填入上次登录的账号
        String account = BeeCommonUtils.getSharedString(this, BeeCommonUtils.accountKey);
        // Saved accounts starting with "guest" are not shown; a null value leaves the field empty.
        if (account != null && !account.startsWith("guest")) {
            accountEdit.setText(account);
        }
        BeeCloseActivityUtils.getInstance().addActivity(this);
        BeeCommonUtils.getInstance().keepImmersiveMode();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getViewId(this, "login_bt")) {
            // The account is trimmed but the password is not, so spaces inside the password count.
            String account = accountEdit.getText().toString().trim();
            String pwd = passwordEdit.getText().toString();
            if (account.isEmpty() || pwd.isEmpty()) {
                BeeCommonUtils.showToast(this, getString(ResourceUtil.getStringId(this, "tip_password_empty")));
                return;
            }
            // Only the hash is stored and sent; it is saved before doLogin runs, whatever the
            // login outcome.
            String pass = Md5Utils.signMd5(pwd, Constants.appName, Constants.charset);
            // 保存密码，供快速登录使用
            BeeCommonUtils.saveString(this, BeeCommonUtils.passwordKey, pass);
            BeeSdkBasePlatform.getInstance().doLogin(this, account, pass);
        } else if (v.getId() == ResourceUtil.getViewId(this, "login_register_bt")) {
            startActivity(new Intent(this, BeeRegisterActivity.class));
            // Finishing here means backing out of registration does not return to this screen.
            finish();
        }
    }
}
