/*
 * Registers a new account by phone number or by mail address, or, when started with the
 * "upgradeMode" extra, turns the current guest session into a full account. onCreate binds the
 * views, opens the phone tab and loads the stored country code. Each click then goes through
 * onClick to a method that checks the input, hashes the password with Md5Utils.signMd5, shows a
 * loading dialog and starts a WebTask2 tagged with a Constants request code. Replies come back to
 * onWebTaskFinish, which branches on that code: a successful registration is saved and followed by
 * an automatic login, and a successful code request starts a 60-second countdown. A successful
 * upgrade writes the account to shared preferences, closes the tracked activities and fires the
 * login callback. registerType decides which tab's fields every method reads, and
 * encryptedPassword carries the hashed password from a register request to its reply.
 */
package com.zalnorex.beesdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnorex.beesdk.network.Constants;
import com.zalnorex.beesdk.network.WebTask2;
import com.zalnorex.beesdk.network.WebTaskListener2;
import com.zalnorex.beesdk.listeners.BeeListenerManager;
import com.zalnorex.beesdk.platform.BeeAccountInfo;
import com.zalnorex.beesdk.utils.BeeAccountInfoUtils;
import com.zalnorex.beesdk.utils.BeeCloseActivityUtils;
import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.BeeSdkLog;
import com.zalnorex.beesdk.utils.Md5Utils;
import com.zalnorex.beesdk.utils.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, checkbox and network listener, so every button, both show-password
 * boxes and every WebTask2 started here report back to this one instance.
 */
public class BeeRegisterActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, WebTaskListener2 {

    private String logTag = BeeRegisterActivity.class.getName();

    ImageView backButton;
    Button registerButton;
    TextView getMailCodeButton;
    TextView getCodeButton;
    LinearLayout phoneTab;
    LinearLayout accountTab;
    LinearLayout phoneLayout;
    LinearLayout accountLayout;
    TextView phoneTabText;
    TextView mailTabText;
    ImageView phoneTabSelect;
    ImageView mailTabSelect;

    EditText mailUsernameEdit;
    EditText mailPasswordEdit;
    EditText mailPswConfirmEdit;
    EditText mailCodeEdit;

    EditText phoneNumEdit;
    EditText phonePswEdit;
    EditText phoneCodeEdit;
    EditText phonePswConfirmEdit;
    CheckBox phoneShowPwdBox;
    CheckBox mailShowPwdBox;

    CheckBox agreeBox;
    TextView protocolText;
    TextView countryCodeText;

    // 1: mail account registration, 2: phone registration
    private int registerType = 2;
    /**
     * Read from the intent in onCreate. When true, the register button calls upgradeAccount
     * instead of doRegister, and the back button finishes without opening BeeLoginActivity.
     */
    private boolean upgradeMode = false;
    /**
     * Request code passed to startActivityForResult for the country picker; onActivityResult reads
     * the picked code only when the returned request code equals this value.
     */
    private int countryRequestCode = 1200;
    /**
     * Digits without the leading plus sign. Sent as country_code on phone code requests and phone
     * registrations; mail requests send "0" instead.
     */
    private String countryCode;
    /**
     * Holds the signMd5 hash from the latest register request until its reply arrives. The reply's
     * data then gets this value as "pass", so saveLoginInfo and the follow-up login use the hash,
     * not the typed password. Stays empty until a register request is sent.
     */
    private String encryptedPassword = "";

    /**
     * Both countdowns run for 60 000 ms and tick every 1000 ms.
     */
    private int codeTimeoutMillis = 60 * 1000;
    /**
     * Started only after the server confirms a phone code was sent. While it runs, the get-code
     * button stays disabled and shows the whole seconds left, e.g. 42 500 ms remaining shows as
     * "42s" because of integer division.
     */
    private CountDownTimer phoneCountDown = new CountDownTimer(codeTimeoutMillis, 1000) {
        @Override
        public void onTick(long mSec) {
            getCodeButton.setEnabled(false);
            getCodeButton.setText(mSec / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // At the end the label goes back to the resource text and the button is enabled again,
            // so the user can ask for a new code.
            getCodeButton.setText(getString(ResourceUtil.getStringId(BeeRegisterActivity.this, "tip_get_verify_code")));
            getCodeButton.setEnabled(true);
        }
    };

    /**
     * Same behaviour as phoneCountDown, but for the mail get-code button. The two timers are
     * independent, so a running phone countdown does not block a mail code request.
     */
    private CountDownTimer mailCountDown = new CountDownTimer(codeTimeoutMillis, 1000) {
        @Override
        public void onTick(long mSec) {
            getMailCodeButton.setEnabled(false);
            getMailCodeButton.setText(mSec / 1000 + "s");
        }

        @Override
        public void onFinish() {
            getMailCodeButton.setText(getString(ResourceUtil.getStringId(BeeRegisterActivity.this, "tip_get_verify_code")));
            getMailCodeButton.setEnabled(true);
        }
    };

    /**
     * Uses the stored country code and falls back to "86" when it is null or empty, then shows it
     * with a plus sign, e.g. "+86". Must run after countryCodeText is bound, which is why onCreate
     * calls it last.
     */
    private void initCountryCode() {
        countryCode = BeeAccountInfoUtils.getCountryCode(this);
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "86";
        }
        String country = String.format("+%s", countryCode);
        countryCodeText.setText(country);
    }

    /**
     * Flag 2 selects the phone tab and any other value selects the mail tab (registerType 1). The
     * hidden tab uses INVISIBLE, so its layout still takes up space. registerType is set before
     * togglePasswordVisibility runs, because that method picks its fields by registerType; it then
     * reapplies the masking state from the shown tab's checkbox.
     */
    private void switchRegisterType(int flag) {
        if (flag == 2) {
            registerType = 2;
            phoneLayout.setVisibility(View.VISIBLE);
            phoneTabSelect.setVisibility(View.VISIBLE);
            phoneTabText.setTextColor(getResources().getColor(ResourceUtil.getDrawableId(this, "bee_normal_color")));
            accountLayout.setVisibility(View.INVISIBLE);
            mailTabSelect.setVisibility(View.INVISIBLE);
            mailTabText.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "bee_black")));
            togglePasswordVisibility(phoneShowPwdBox.isChecked());
        } else {
            registerType = 1;
            phoneLayout.setVisibility(View.INVISIBLE);
            phoneTabSelect.setVisibility(View.INVISIBLE);
            phoneTabText.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "bee_black")));
            accountLayout.setVisibility(View.VISIBLE);
            mailTabSelect.setVisibility(View.VISIBLE);
            mailTabText.setTextColor(getResources().getColor(ResourceUtil.getDrawableId(this, "bee_normal_color")));
            togglePasswordVisibility(mailShowPwdBox.isChecked());

        }
    }

    /**
     * Passes the raw login reply to handleLoginSuccess, together with the hashed password saved at
     * register time and a false flag.
     */
    private void handleLoginResponse(String ret) {
        BeeAccountInfoUtils.handleLoginSuccess(BeeRegisterActivity.this, ret, encryptedPassword, false);
    }

    /**
     * Builds the automatic login from the register reply. "pass" is already the hash, because
     * onWebTaskFinish overwrote it before this call. The account type is derived from the
     * username, and the reply arrives as Constants.codeLogin. If "account" or "pass" is missing,
     * the JSONException is printed and no login is sent.
     */
    private void loginAfterRegister(JSONObject data) {
        try {
            String username = data.getString("account");
            String password = data.getString("pass");
            String uid = BeeCommonUtils.getUniqueId(this);
            String accountType = BeeAccountInfoUtils.getAccountTypeCode(username);
            Map<String, String> param = new HashMap<String, String>();

            param.put("device", uid);
            param.put("account", username);
            param.put("pass", password);
            param.put("os", "android");
            param.put("account_type", accountType);

            WebTask2 task = new WebTask2(this, this, Constants.codeLogin);

            // If encoding the parameters throws, the stack trace is printed and the task is still
            // started on the next line; the other request builders follow the same pattern.
            try {
                task.setParams(param);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            task.start(BeeCommonUtils.getInstance().getLoginUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the country list for a result; the chosen code is handled in onActivityResult under
     * countryRequestCode.
     */
    private void openCountryPicker() {
        Intent intent = new Intent();
        intent.setClass(this, BeeCountryActivity.class);
        this.startActivityForResult(intent, countryRequestCode);
    }

    /**
     * registerType 1 goes to mail registration, and every other value goes to phone registration.
     */
    private void doRegister() {
        if (registerType == 1) {
            registerByMail();
        } else {
            registerByPhone();
        }
    }

    /**
     * Each branch walks its checks in order, and the first failing one picks msgId for the toast
     * at the bottom. A branch that passes every check sends the request and returns early, so the
     * toast only shows on failure. For example, mail username "abc12" (5 characters) stops at
     * tip_account_min_length before any password rule is looked at.
     */
    private void upgradeAccount() {
        int msgId;
        if (registerType == 1) {
            String username = mailUsernameEdit.getText().toString();
            String password = mailPasswordEdit.getText().toString();
            String confirmPwd = mailPswConfirmEdit.getText().toString();

            // Mail upgrade needs a username of at least 6 characters and a confirmation password
            // of 6 to 20 characters that equals the password. This path does not check the mail
            // format or ask for a code.
            if (username.isEmpty() || password.isEmpty() || confirmPwd.isEmpty()) {
                msgId = ResourceUtil.getStringId(this, "tip_password_empty");
            } else if (username.length() < 6) {
                msgId = ResourceUtil.getStringId(this, "tip_account_min_length");
            } else if (confirmPwd.length() < 6) {
                msgId = ResourceUtil.getStringId(this, "tip_password_min_length");
            } else if (confirmPwd.length() > 20) {
                msgId = ResourceUtil.getStringId(this, "tip_password_max_length");
            } else if (!confirmPwd.equals(password)) {
                msgId = ResourceUtil.getStringId(this, "tip_password");
            } else if (!agreeBox.isChecked()) {
                msgId = ResourceUtil.getStringId(this, "tip_user_agreement");
            } else {
                // The upgrade request carries the hashed password, the device id, regtype and the
                // current session id. Its reply is handled in the codeGuestUpdate branch of
                // onWebTaskFinish.
                WebTask2 task = new WebTask2(this, this, Constants.codeGuestUpdate);

                Map<String, String> param = new HashMap<String, String>();

                param.put("account", username);
                String pass = Md5Utils.signMd5(confirmPwd, Constants.appName, Constants.charset);
                param.put("pass", pass);
                param.put("device", BeeCommonUtils.getUniqueId(this));
                param.put("os", "android");
                param.put("regtype", "" + registerType);
                // The guest's session id is read from shared preferences under sessionIdKey and
                // sent as "sid".
                String sessionId = BeeCommonUtils.getSharedString(this, BeeCommonUtils.sessionIdKey);

                param.put("sid", sessionId);
                try {
                    task.setParams(param);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String msgStr = BeeRegisterActivity.this.getString(ResourceUtil.getStringId(
                        BeeRegisterActivity.this, "tip_guest_upgrade"));
                BeeCommonUtils.showLoadingDialog(this, username, msgStr);
                task.start(BeeCommonUtils.getInstance().getUpdateUrl());
                return;
            }
        } else {
            String phoneNum = phoneNumEdit.getText().toString();
            String code = phoneCodeEdit.getText().toString();
            String password = phonePswEdit.getText().toString();

            if (phoneNum.isEmpty() || password.isEmpty() || code.isEmpty()) {
                msgId = ResourceUtil.getStringId(this, "tip_password_empty");
            } else if (phoneNum.length() != 11) {
                msgId = ResourceUtil.getStringId(this, "tip_input_right_phone_num");
            } else if (password.length() < 6) {
                msgId = ResourceUtil.getStringId(this, "tip_password_min_length");
            } else if (password.length() > 20) {
                msgId = ResourceUtil.getStringId(this, "tip_password_max_length");
            } else if (!agreeBox.isChecked()) {
                msgId = ResourceUtil.getStringId(this, "tip_user_agreement");
            } else {
                // Same request as the mail branch, plus the SMS code. The dialog text is
                // tip_user_register rather than tip_guest_upgrade.
                WebTask2 task = new WebTask2(this, this, Constants.codeGuestUpdate);
                Map<String, String> param = new HashMap<String, String>();

                param.put("account", phoneNum);
                param.put("pass", Md5Utils.signMd5(password, Constants.appName, Constants.charset));
                param.put("device", BeeCommonUtils.getUniqueId(this));
                param.put("os", "android");
                param.put("regtype", "" + registerType);
                param.put("code", code);
                param.put("sid", BeeCommonUtils.getSharedString(this, BeeCommonUtils.sessionIdKey));
                try {
                    task.setParams(param);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String msgStr = BeeRegisterActivity.this.getString(ResourceUtil.getStringId(
                        BeeRegisterActivity.this, "tip_user_register"));
                BeeCommonUtils.showLoadingDialog(this, phoneNum, msgStr);
                task.start(BeeCommonUtils.getInstance().getUpdateUrl());
                return;
            }
        }
        // Reached only when a check failed; every path that gets here has assigned msgId, and both
        // success paths returned earlier.
        String msgStr = getString(msgId);
        BeeCommonUtils.showToast(this, msgStr);

    }

    private void requestPhoneCode() {
        String phoneNum = phoneNumEdit.getText().toString();

        if (phoneNum.equals("")) {
            String msgStr = getString(ResourceUtil.getStringId(this, "tip_input_phone_num"));
            BeeCommonUtils.showToast(this, msgStr);
            return;
        }

        if (!BeeAccountInfoUtils.isPhoneNumber(phoneNum)) {
            String msgStr = getString(ResourceUtil.getStringId(this, "tip_input_right_phone_num"));
            BeeCommonUtils.showToast(this, msgStr);
            return;
        }

        WebTask2 task = new WebTask2(this, this, Constants.codeRandCode);

        Map<String, String> param = new HashMap<String, String>();
        param.put("account", phoneNum);
        param.put("todo", "reg");
        // account_type carries registerType, which is 2 whenever this runs from the phone tab.
        param.put("account_type", "" + registerType);
        param.put("country_code", countryCode);
        try {
            task.setParams(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String msgStr = getString(ResourceUtil.getStringId(this, "tip_sending_code"));
        BeeCommonUtils.showLoadingDialog(this, phoneNum, msgStr);
        task.start(BeeCommonUtils.getInstance().getRandCodeUrl());

    }

    /**
     * The checks stop at the first failure, in this order: number present, number format, code
     * present, both passwords present, password length 6 to 20, confirmation equal to password,
     * agreement ticked. For example, password "abc12" (5 characters) is rejected for length even
     * if the confirmation also differs, because the length check comes first.
     */
    private void registerByPhone() {
        String username = phoneNumEdit.getText().toString();
        String pwd;
        String pwdConfirm;
        String msgStr;

        String phoneCode = phoneCodeEdit.getText().toString();

        pwd = phonePswEdit.getText().toString();
        pwdConfirm = phonePswConfirmEdit.getText().toString();

        if (username.isEmpty()) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_input_phone_num"));
            BeeCommonUtils.showToast(this, msgStr);
            return;
        }

        if (!BeeAccountInfoUtils.isPhoneNumber(username)) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_input_right_phone_num"));
            BeeCommonUtils.showToast(this, msgStr);
            return;
        }

        if (TextUtils.isEmpty(phoneCode)) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_input_code"));
            BeeCommonUtils.showToast(this, msgStr);
            return;
        }

        if (pwd.isEmpty() || pwdConfirm.isEmpty()) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_password_empty"));
            BeeCommonUtils.showToast(this, msgStr);
            return;
        }

        // The length rules are applied to pwd, and the equality check that follows extends them to
        // the confirmation.
        if (pwd.length() < 6) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_password_min_length"));
            BeeCommonUtils.showToast(this, msgStr);
            return;
        }

        if (pwd.length() > 20) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_password_max_length"));
            BeeCommonUtils.showToast(this, msgStr);
            return;
        }

        if (!pwdConfirm.equals(pwd)) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_password"));
            BeeCommonUtils.showToast(this, msgStr);
            return;
        }

        if (!agreeBox.isChecked()) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_user_agreement"));
            BeeCommonUtils.showToast(this, msgStr);
            return;
        }

        WebTask2 task = new WebTask2(this, this, Constants.codeRegister);

        Map<String, String> param = new HashMap<String, String>();

        param.put("account", username);
        param.put("account_type", "" + registerType);
        param.put("country_code", countryCode);
        param.put("code", phoneCode);
        // Only the signMd5 hash is sent; the typed password never goes into the request map.
        String pass = Md5Utils.signMd5(pwd, Constants.appName, Constants.charset);
        param.put("pass", pass);
        param.put("device", BeeCommonUtils.getUniqueId(this));
        param.put("os", "android");
        // Saved before the request starts, so the register reply can attach this hash to the saved
        // login data.
        encryptedPassword = pass;
        try {
            task.setParams(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        msgStr = BeeRegisterActivity.this.getString(ResourceUtil.getStringId(
                BeeRegisterActivity.this, "tip_user_register"));
        BeeCommonUtils.showLoadingDialog(this, username, msgStr);
        task.start(BeeCommonUtils.getInstance().getRegisterUrl());
    }

    /**
     * Checks that the address is present and a valid mail address, then requests a registration
     * code. It uses the same rand-code URL as the phone path, but tags the task codeMailRandCode
     * so the reply starts mailCountDown. country_code is fixed to "0" for mail.
     */
    private void requestMailCode() {
        String username = mailUsernameEdit.getText().toString();
        String msgStr = null;

        if (username == null || username.equals("")) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_register_mail_input_hint"));

            BeeCommonUtils.showToast(this, msgStr);
            return;
        }
        if (!BeeAccountInfoUtils.isValidEmail(username)) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_input_right_mail"));
            BeeCommonUtils.showToast(BeeRegisterActivity.this, msgStr);
            return;
        }

        WebTask2 task = new WebTask2(this, this, Constants.codeMailRandCode);

        Map<String, String> param = new HashMap<String, String>();
        param.put("account", username);
        param.put("todo", "reg");
        param.put("account_type", "" + registerType);
        param.put("country_code", "0");
        try {
            task.setParams(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        msgStr = getString(ResourceUtil.getStringId(this, "tip_sending_code"));
        BeeCommonUtils.showLoadingDialog(this, username, msgStr);
        task.start(BeeCommonUtils.getInstance().getRandCodeUrl());
    }

    /**
     * Runs the mail checks in order and stops at the first failure: address present, address
     * format, both passwords present, code present, then the rules on the confirmation field.
     * Because the confirmation must finally equal the password, the length and character rules
     * effectively hold for both fields.
     */
    private void registerByMail() {
        String username = mailUsernameEdit.getText().toString();
        String pwd;
        String pwdConfirm;
        String msgStr = null;

        String mailCode = mailCodeEdit.getText().toString();

        pwd = mailPasswordEdit.getText().toString();
        pwdConfirm = mailPswConfirmEdit.getText().toString();

        if (username.equals("")) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_register_mail_input_hint"));
            BeeCommonUtils.showToast(this, msgStr);
            return;
        }
        if (!BeeAccountInfoUtils.isValidEmail(username)) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_input_right_mail"));
            BeeCommonUtils.showToast(BeeRegisterActivity.this, msgStr);
            return;
        }
        if (pwd.isEmpty() || pwdConfirm.isEmpty()) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_password_empty"));
            BeeCommonUtils.showToast(BeeRegisterActivity.this, msgStr);
            return;
        }
        if (TextUtils.isEmpty(mailCode)) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_input_code"));
            BeeCommonUtils.showToast(this, msgStr);
            return;
        }

        // 6 to 20 characters, checked separately so each limit gets its own message before the
        // character rule below.
        if (pwdConfirm.length() < 6) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_password_min_length"));
            BeeCommonUtils.showToast(this, msgStr);
            return;
        }
        if (pwdConfirm.length() > 20) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_password_max_length"));
            BeeCommonUtils.showToast(this, msgStr);
            return;
        }
        // matches() tests the whole string, so any character other than ASCII letters and digits
        // fails. For example, "abc_1234" passes both length checks but is rejected here with
        // tip_password_rule.
        final Pattern passwordPattern = Pattern.compile("[a-zA-Z0-9]{6,20}");
        if (!passwordPattern.matcher(pwdConfirm).matches()) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_password_rule"));
            BeeCommonUtils.showToast(this, msgStr);
            return;
        }
        if (!pwdConfirm.equals(pwd)) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_password"));
            BeeCommonUtils.showToast(BeeRegisterActivity.this, msgStr);
            return;
        }

        if (!agreeBox.isChecked()) {
            msgStr = getString(ResourceUtil.getStringId(this, "tip_user_agreement"));
            BeeCommonUtils.showToast(this, msgStr);
            return;
        }

        WebTask2 task = new WebTask2(this, this, Constants.codeRegister);

        Map<String, String> param = new HashMap<String, String>();

        param.put("account", username);
        param.put("country_code", "0");
        param.put("account_type", "" + registerType);
        param.put("code", "" + mailCode);
        // The hash comes from the confirmation field, which equals pwd once the check above has
        // passed.
        String pass = Md5Utils.signMd5(pwdConfirm, Constants.appName, Constants.charset);
        param.put("pass", pass);
        // Kept for the register reply, as in registerByPhone.
        encryptedPassword = pass;
        param.put("device", BeeCommonUtils.getUniqueId(this));
        param.put("os", "android");
        try {
            task.setParams(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        msgStr = getString(ResourceUtil.getStringId(this, "tip_user_register"));
        BeeCommonUtils.showLoadingDialog(this, username, msgStr);
        task.start(BeeCommonUtils.getInstance().getRegisterUrl());
    }

    /**
     * Acts only on the two fields of the current registerType, whichever checkbox called it.
     * Unchecked masks the fields with the password input type and PasswordTransformationMethod;
     * checked shows plain text with HideReturnsTransformationMethod. Setting the input type and
     * the transformation together keeps both fields of a tab in the same state.
     */
    public void togglePasswordVisibility(boolean checked) {
        if (registerType == 1) {
            if (!checked) {
                mailPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mailPasswordEdit.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());

                mailPswConfirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mailPswConfirmEdit.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());

            } else {
                mailPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                mailPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());

                mailPswConfirmEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                mailPswConfirmEdit.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());

            }
        } else {
            if (!checked) {
                phonePswEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                phonePswEdit.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());

                phonePswConfirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                phonePswConfirmEdit.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());

            } else {
                phonePswEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                phonePswEdit.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());

                phonePswConfirmEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                phonePswConfirmEdit.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());

            }
        }
    }

    /**
     * Acts only on the country picker's request code and only when an intent came back. The new
     * code is read from the "countryNumber" extra; with no extras bundle, the current code is
     * simply shown again.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        if (requestCode == countryRequestCode && intent != null) {
            Bundle bun = intent.getExtras();
            if (bun != null) {
                countryCode = bun.getString("countryNumber");
                String countryNum = String.format("+%s", countryCode);
                countryCodeText.setText(countryNum);
            } else {
                String defaultCountry = String.format("+%s", countryCode);
                countryCodeText.setText(defaultCountry);
            }
        }
        // The superclass call comes after the local handling and runs for every request code.
        super.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Stops both countdowns so no pending tick or finish callback updates the buttons of a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        phoneCountDown.cancel();
        mailCountDown.cancel();
    }

    @Override
    public void onCheckedChanged(CompoundButton check, boolean checked) {
        togglePasswordVisibility(checked);

    }

    /**
     * View ids are looked up by resource name on every click and compared one after another, so a
     * view whose name is not listed here does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getViewId(this, "register_back_bt")) {
            // Outside upgrade mode, going back reopens the login screen before this activity
            // finishes; in upgrade mode it only finishes.
            if (!upgradeMode) {
                Intent intent = new Intent(this, BeeLoginActivity.class);
                startActivity(intent);
            }
            BeeRegisterActivity.this.finish();
        } else if (v.getId() == ResourceUtil.getViewId(this, "register_bt")) {
            // The same button either upgrades the guest account or registers a new one, depending
            // on the intent extra.
            if (upgradeMode) {
                upgradeAccount();
            } else {
                doRegister();
            }
        } else if (v.getId() == ResourceUtil.getViewId(this, "register_phone_bt")) {
            switchRegisterType(2);
        } else if (v.getId() == ResourceUtil.getViewId(this, "register_account_bt")) {
            switchRegisterType(1);
        } else if (v.getId() == ResourceUtil.getViewId(this, "register_getcode_bt")) {
            requestPhoneCode();
        } else if (v.getId() == ResourceUtil.getViewId(this, "register_getMailCode_bt")) {
            requestMailCode();
        } else if (v.getId() == ResourceUtil.getViewId(this, "register_protocal")) {
            Intent intent = new Intent();
            intent.setClass(this, UserProtocolActivity.class);
            this.startActivity(intent);
        } else if (v.getId() == ResourceUtil.getViewId(this, "register_country_code")) {
            openCountryPicker();
        }

    }

    /**
     * upgradeMode is read before the views are set up so the labels at the end can depend on it.
     * Every view that switchRegisterType touches (layouts, tab markers, tab texts and both
     * checkboxes) is bound before it is called. super.onCreate, activity tracking and the country
     * code come after all the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        upgradeMode = getIntent().getBooleanExtra("upgradeMode", false);
        this.setContentView(ResourceUtil.getLayoutId(BeeRegisterActivity.this,
                "bee_register_activity"));

        backButton = (ImageView) findViewById(ResourceUtil.getViewId(BeeRegisterActivity.this,
                "register_back_bt"));
        backButton.setOnClickListener(this);

        registerButton = (Button) findViewById(ResourceUtil.getViewId(BeeRegisterActivity.this,
                "register_bt"));
        registerButton.setOnClickListener(this);

        getCodeButton = (TextView) findViewById(ResourceUtil.getViewId(BeeRegisterActivity.this,
                "register_getcode_bt"));
        getCodeButton.setOnClickListener(this);

        getMailCodeButton = (TextView) findViewById(ResourceUtil
                .getViewId(BeeRegisterActivity.this, "register_getMailCode_bt"));
        getMailCodeButton.setOnClickListener(this);


        phoneShowPwdBox = (CheckBox) findViewById(ResourceUtil.getViewId(
                BeeRegisterActivity.this,
                "register_phone_showpwd_box"));
        mailShowPwdBox = (CheckBox) this.findViewById(ResourceUtil.getViewId(BeeRegisterActivity.this,
                "register_mail_showpwd_box"));
        phoneShowPwdBox.setOnCheckedChangeListener(this);
        mailShowPwdBox.setOnCheckedChangeListener(this);

        phoneTab = (LinearLayout) findViewById(ResourceUtil.getViewId(BeeRegisterActivity.this,
                "register_phone_bt"));
        phoneTab.setOnClickListener(this);
        accountTab = (LinearLayout) this.findViewById(ResourceUtil.getViewId(
                BeeRegisterActivity.this,
                "register_account_bt"));
        accountTab.setOnClickListener(this);

        phoneTabSelect = (ImageView) findViewById(ResourceUtil.getViewId(
                BeeRegisterActivity.this,
                "register_phone_select"));
        mailTabSelect = (ImageView) findViewById(ResourceUtil.getViewId(BeeRegisterActivity.this,
                "register_mail_select"));

        phoneTabText = (TextView) this.findViewById(ResourceUtil.getViewId(BeeRegisterActivity.this,
                "register_phone_text"));
        mailTabText = (TextView) findViewById(ResourceUtil.getViewId(BeeRegisterActivity.this,
                "register_mail_text"));

        // mail account
        mailCodeEdit = (EditText) findViewById(ResourceUtil.getViewId(
                BeeRegisterActivity.this,
                "register_mail_code_edit"));

        mailUsernameEdit = (EditText) findViewById(ResourceUtil.getViewId(BeeRegisterActivity.this,
                "register_username_edit"));
        mailPasswordEdit = (EditText) findViewById(ResourceUtil.getViewId(BeeRegisterActivity.this,
                "register_password_edit2"));
        mailPswConfirmEdit = (EditText) findViewById(ResourceUtil.getViewId(
                BeeRegisterActivity.this,
                "register_password_confirm_edit"));
        // Each password field starts masked and uses the default typeface.
        mailPasswordEdit.setTypeface(Typeface.DEFAULT);
        mailPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mailPswConfirmEdit.setTypeface(Typeface.DEFAULT);
        mailPswConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());


        //phone account
        phoneCodeEdit = (EditText) findViewById(ResourceUtil.getViewId(BeeRegisterActivity.this,
                "register_code_edit"));
        phoneNumEdit = (EditText) findViewById(ResourceUtil.getViewId(BeeRegisterActivity.this,
                "register_phonenum_edit"));
        phonePswEdit = (EditText) findViewById(ResourceUtil.getViewId(BeeRegisterActivity.this,
                "register_password_edit1"));
        phonePswConfirmEdit = (EditText) findViewById(ResourceUtil.getViewId(
                BeeRegisterActivity.this, "register_confirm_password_edit"));
        phonePswEdit.setTypeface(Typeface.DEFAULT);
        phonePswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        phonePswConfirmEdit.setTypeface(Typeface.DEFAULT);
        phonePswConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());


        phoneLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(BeeRegisterActivity.this,
                "register_phone_layout"));
        accountLayout = (LinearLayout) this.findViewById(ResourceUtil.getViewId(
                BeeRegisterActivity.this,
                "register_account_layout"));
        // registerType is still its initial 2 here, so the phone tab is always shown first.
        switchRegisterType(registerType);

        agreeBox = (CheckBox) findViewById(ResourceUtil.getViewId(BeeRegisterActivity.this,
                "register_agree_box"));

        protocolText = (TextView) findViewById(ResourceUtil.getViewId(BeeRegisterActivity.this,
                "register_protocal"));
        protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        protocolText.setOnClickListener(this);


        countryCodeText = (TextView) findViewById(ResourceUtil.getViewId(BeeRegisterActivity.this,
                "register_country_code"));
        countryCodeText.setOnClickListener(this);
        // check upgrade mode
        if (upgradeMode) {
            phoneTabText.setText(getString(ResourceUtil.getStringId(BeeRegisterActivity.this,
                    "tip_phone_account")));
            mailTabText.setText(getString(ResourceUtil.getStringId(BeeRegisterActivity.this,
                    "tip_normal_account")));
            registerButton.setText(getString(ResourceUtil.getStringId(BeeRegisterActivity.this,
                    "tip_btn_register_upgrade")));
        } else {
            registerButton.setText(getString(ResourceUtil.getStringId(BeeRegisterActivity.this,
                    "tip_btn_register1")));
        }


        super.onCreate(savedInstanceState);
        // Registers with BeeCloseActivityUtils, so finishAll after a successful upgrade also
        // closes this activity.
        BeeCloseActivityUtils.getInstance().addActivity(BeeRegisterActivity.this);
        BeeCommonUtils.getInstance().keepImmersiveMode();
        initCountryCode();
    }

    /**
     * Every reply first dismisses the loading dialog, including the login reply, for which no
     * dialog was shown. A ret of -3322 (the code's network timeout) shows an alert and stops
     * before any parsing; otherwise requestType picks the branch that handles the reply.
     */
    @Override
    public void onWebTaskFinish(int requestType, String str, int ret) {

        BeeCommonUtils.dismissLoadingDialog();

        // network timeout
        if (ret == -3322) {
            BeeCommonUtils.showAlert(
                    getString(ResourceUtil.getStringId(this, "tip_network_timeout")),
                    null);
            return;
        }

        // A nonzero "ret" shows the server's error tip. Zero replaces data.pass with the local
        // hash, saves the login info and starts the automatic login, whose reply comes back as
        // codeLogin.
        if (requestType == Constants.codeRegister) {
            // register
            BeeSdkLog.d(logTag, "register ret == " + str);

            try {
                JSONObject result = new JSONObject(str);
                int retCode = result.getInt("ret");
                if (retCode != 0) {
                    BeeCommonUtils.showErrorTip(this, retCode);
                    return;
                } else {
                    JSONObject data = result.getJSONObject("data");
                    // Overwrites any "pass" the server returned, so saveLoginInfo and
                    // loginAfterRegister both receive the hash that was sent.
                    data.put("pass", encryptedPassword);
                    BeeCommonUtils.saveLoginInfo(this, data);
                    loginAfterRegister(data);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType == Constants.codeLogin) {
            // login
            handleLoginResponse(str);
        } else if (requestType == Constants.codeRandCode) {

            // get verification code
            BeeSdkLog.d(logTag, "getcode ret == " + str);
            try {
                JSONObject retInfo = new JSONObject(str);
                int retCode = retInfo.getInt("ret");

                // On failure the countdown is not started and the get-code button stays enabled
                // for another try.
                if (retCode != 0) {
                    BeeCommonUtils.showErrorTip(this, retCode);
                } else {
                    String msgStr = getString(ResourceUtil.getStringId(this, "tip_receive_phone_code"));
                    BeeCommonUtils.showToast(this, msgStr);
                    phoneCountDown.start();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestType == Constants.codeMailRandCode) {

            // get verification code
            BeeSdkLog.d(logTag, "getcode ret == " + str);
            try {
                JSONObject retInfo = new JSONObject(str);
                int retCode = retInfo.getInt("ret");

                if (retCode != 0) {
                    BeeCommonUtils.showErrorTip(this, retCode);
                } else {
                    String msgStr = getString(ResourceUtil.getStringId(this, "tip_receive_mail_code"));
                    BeeCommonUtils.showToast(this,msgStr);

                    // Only a successful mail code reply disables the mail get-code button for 60
                    // seconds.
                    mailCountDown.start();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestType == Constants.codeGuestUpdate) {
            // finish upgrade
            BeeSdkLog.d(logTag, "upgrade ret == " + str);

            try {
                // On success, account, pass, uid and phone are stored in the shared preferences
                // file together with a logged-in flag. sid is not stored there; it only goes into
                // the result JSON. A missing key throws before commit, so nothing is written and
                // no callback fires.
                JSONObject jsonStr = new JSONObject(str);
                int retCode = jsonStr.getInt("ret");
                if (retCode != 0) {
                    BeeCommonUtils.showErrorTip(this, retCode);
                } else {
                    JSONObject data = jsonStr.getJSONObject("data");
                    SharedPreferences shared = this.getSharedPreferences(
                            BeeCommonUtils.sharedInfoName, MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    String account = data.getString("account");
                    editor.putString(BeeCommonUtils.accountKey, account);
                    String password = data.getString("pass");
                    editor.putString(BeeCommonUtils.passwordKey, password);
                    String uid = data.getString("uid");
                    String sid = data.getString("sid");
                    editor.putString(BeeCommonUtils.uidKey, uid);
                    String phoneNum = data.getString("phone");
                    editor.putString(BeeCommonUtils.phoneNumKey, phoneNum);
                    editor.putBoolean(BeeCommonUtils.loginStatusKey, true);

                    // commit writes the preferences at once, before the guest account is cleared
                    // and the new account is saved.
                    editor.commit();
                    BeeAccountInfoUtils.clearGuestAccount();
                    BeeAccountInfo user = new BeeAccountInfo();
                    user.setAccount(account);
                    user.setPassword(password);
                    BeeAccountInfoUtils.saveAccountInfo(user);

                    BeeSdkLog.d(logTag, "closeActivity before");


                    // Closes every tracked activity, this one included, before the result is sent
                    // to the listener.
                    BeeCloseActivityUtils.getInstance().finishAll();
                    String resultStr = null;
                    // The callback result has the form
                    // {"ret":0,"account":...,"uid":...,"sid":...}; if building it fails, resultStr
                    // stays null and null is passed on.
                    JSONObject jsonResult = new JSONObject();

                    try {
                        jsonResult.put("ret", 0);
                        jsonResult.put("account", account);
                        jsonResult.put("uid", uid);
                        jsonResult.put("sid", sid);
                        resultStr = jsonResult.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 发送通知
                    BeeCommonUtils.sendNotification(2000, account, 0, false);
                    // Reports the upgraded account to the registered login callback with code 0.
                    BeeListenerManager.getInstance().callLoginCallback(0, resultStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
