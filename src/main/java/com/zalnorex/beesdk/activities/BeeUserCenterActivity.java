/*
 * Shows the user center: the player id, and for both phone and mail either a bind button or, once
 * bound, the saved value in a widened field. refreshUserInfo reads the uid, the bound flags and
 * the saved phone and mail from shared preferences; BeeSecurityActivity writes the phone flag.
 * onClick routes to back, the two certification screens, customer service and account switching.
 * The certification screens and account switching finish this activity, so it is rebuilt with
 * fresh values when it is opened again.
 */
package com.zalnorex.beesdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnorex.beesdk.platform.BeeSdkBasePlatform;
import com.zalnorex.beesdk.utils.BeeAccountInfoUtils;
import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.DensityUtils;
import com.zalnorex.beesdk.utils.ResourceUtil;

/**
 * 个人中心页面
 *
 */
public class BeeUserCenterActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;                   // 返回按钮
    private TextView tipText;                       // 顶部描述部分
    private TextView idText;                        // 玩家id
    private EditText mailEdit;                      // 邮件编辑框
    private EditText phoneEdit;                     // 电话编辑框
    private TextView serviceText;                   // 客服按钮
    private TextView switchText;                    // 切换按钮
    private TextView bindMailCodeText;              // 邮箱认证按钮
    private TextView bindPhoneCodeText;             // 手机认证按钮
    private ScrollView scrollView;                  // 认证内容区滚动区域

    /**
     * 界面刷新
     */
    private void refreshUserInfo() {
        idText.setText(BeeCommonUtils.getSharedString(this, BeeCommonUtils.uidKey));
        if (BeeCommonUtils.getSharedBoolean(this, BeeCommonUtils.bindingPhoneStatusKey)) {
            bindPhoneCodeText.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = phoneEdit.getLayoutParams();
            // With the bind button hidden, the field is widened to 250 dp, converted to pixels for
            // the screen's density.
            lp.width = DensityUtils.dp2px(BeeUserCenterActivity.this, 250.0F);
            phoneEdit.setLayoutParams(lp);
            phoneEdit.setText(BeeCommonUtils.getSharedString(this, BeeCommonUtils.phoneNumKey));
        }
        if (BeeCommonUtils.getSharedBoolean(this, BeeCommonUtils.bindingMailStatusKey)) {
            bindMailCodeText.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = mailEdit.getLayoutParams();
            lp.width = DensityUtils.dp2px(BeeUserCenterActivity.this, 250.0F);
            mailEdit.setLayoutParams(lp);
            mailEdit.setText(BeeCommonUtils.getSharedString(this, BeeCommonUtils.emailKey));
        }
    }

    /**
     * 切换账号
     */
    private void switchAccount() {
        // Logs out through the platform singleton, opens the login chooser from
        // BeeCommonUtils.currentActivity, then finishes this screen.
        BeeSdkBasePlatform.getInstance().logout(BeeCommonUtils.currentActivity);
        Intent intent = new Intent(BeeCommonUtils.currentActivity, BeeChooseLoginActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * 打开客服中心页面
     */
    private void openServiceCenter() {
        // Unlike the certification screens, this screen is not finished, so going back from
        // customer service returns here.
        Intent intent = new Intent(this, BeeServiceCenterActivity.class);
        startActivity(intent);
    }

    /**
     * 打开邮件认证页面
     */
    private void openMailCertification() {
        Intent intent = new Intent(this, BeeCertificationMail.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * 打开电话认证页面
     */
    private void openPhoneCertification() {
        Intent intent = new Intent(this, BeeSecurityActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getViewId(this, "btn_back")) {
            this.finish();
        } else if (v.getId() == ResourceUtil.getViewId(this, "text_bind_mail_code")) {
            openMailCertification();
        } else if (v.getId() == ResourceUtil.getViewId(this, "text_bind_phone_code")) {
            openPhoneCertification();
        } else if (v.getId() == ResourceUtil.getViewId(this, "text_service")) {
            openServiceCenter();
        } else if (v.getId() == ResourceUtil.getViewId(this, "text_switch")) {
            switchAccount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested ahead of setContentView, which it has to precede.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        BeeCommonUtils.getInstance().keepImmersiveMode();
        this.setContentView(ResourceUtil.getLayoutId(this, "bee_user_center_activity"));
        backButton = (ImageView) this.findViewById(ResourceUtil.getViewId(this, "btn_back"));
        backButton.setOnClickListener(this);
        tipText = (TextView) this.findViewById(ResourceUtil.getViewId(this, "text_tip"));
        // The tip text from the layout is parsed again as HTML so that its markup is shown
        // formatted.
        tipText.setText(Html.fromHtml(tipText.getText().toString()));
        idText = (TextView) this.findViewById(ResourceUtil.getViewId(this, "text_id"));
        mailEdit = (EditText) this.findViewById(ResourceUtil.getViewId(this, "edit_mail"));
        phoneEdit = (EditText) this.findViewById(ResourceUtil.getViewId(this, "edit_phone"));
        bindMailCodeText = (TextView) this.findViewById(ResourceUtil.getViewId(this, "text_bind_mail_code"));
        bindPhoneCodeText = (TextView) this.findViewById(ResourceUtil.getViewId(this, "text_bind_phone_code"));
        serviceText = (TextView) this.findViewById(ResourceUtil.getViewId(this, "text_service"));
        switchText = (TextView) this.findViewById(ResourceUtil.getViewId(this, "text_switch"));
        scrollView = (ScrollView) this.findViewById(ResourceUtil.getViewId(this, "scro_tip"));
        serviceText.setOnClickListener(this);
        switchText.setOnClickListener(this);
        bindMailCodeText.setOnClickListener(this);
        bindPhoneCodeText.setOnClickListener(this);
        refreshUserInfo();
        // When the account counts as bound, the certification tip area is hidden entirely.
        if (BeeAccountInfoUtils.isAccountBound(this)) {
            scrollView.setVisibility(View.GONE);
        }
    }

}
