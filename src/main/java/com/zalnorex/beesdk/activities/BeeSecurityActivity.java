/*
 * Binds a phone number to the signed-in account in two steps. requestPhoneCode asks for a
 * verification code, and bindPhone submits the number, the code and the session id. Both go
 * through WebTask2 with this activity as listener, and onWebTaskFinish tells the replies apart by
 * request code. A successful code request starts a 60-second countdown that locks the get-code
 * button. A successful bind saves the bound status in shared preferences and swaps the form for
 * the success layout, and initViews shows that layout at once if the status is already saved.
 */
package com.zalnorex.beesdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnorex.beesdk.network.Constants;
import com.zalnorex.beesdk.network.WebTask2;
import com.zalnorex.beesdk.network.WebTaskListener2;
import com.zalnorex.beesdk.utils.BeeCloseActivityUtils;
import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.BeeSdkLog;
import com.zalnorex.beesdk.utils.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户安全页面
 *
 */
public class BeeSecurityActivity extends Activity implements View.OnClickListener, WebTaskListener2 {

    private EditText phoneEdit;                 // 手机号码输入框
    private EditText codeEdit;                  // 手机验证码输入框
    private TextView getCodeButton;             // 获取验证码按钮
    private Button cancelButton;                // 取消按钮
    private Button bindButton;                  // 绑定按钮
    private TextView titleText;                 // 标题
    private TextView contentText;               // 内容
    private Button confirmButton;               // 确认按钮
    private ImageView confirmImage;             // 成功图标
    private LinearLayout bindingLayout;         // 绑定界面布局容器
    private LinearLayout successLayout;         // 绑定成功界面布局容器

    private String TAG = BeeSecurityActivity.class.getName();
    private int countdownMillis = 1000 * 60;                    // 获取验证后的倒计时时间
    /**
     * Created with the activity and running 60,000 ms with one tick per second. onTick disables
     * the get-code button and shows the remaining seconds; onFinish re-enables it. The timer is
     * cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(countdownMillis, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setBackground(null);
            getCodeButton.setEnabled(false);
            getCodeButton.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(BeeSecurityActivity.this, "bg_square_gray")));
            getCodeButton.setPadding(10, 5, 10, 5);
            // Whole seconds remaining, followed by the seconds unit; for example 45,300 ms left
            // gives 45.
            getCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Clears the countdown text and re-enables the button with its get_verify_code
            // drawable.
            getCodeButton.setText(null);
            getCodeButton.setEnabled(true);
            getCodeButton.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(BeeSecurityActivity.this, "get_verify_code")));
        }
    };

    /**
     * 请求手机验证码
     */
    private void requestPhoneCode() {
        String phoneNo = phoneEdit.getText().toString().trim();
        // The number must be non-empty and exactly 11 characters after trimming, as in bindPhone;
        // nothing else about its format is checked.
        if (phoneNo == null || phoneNo.equals("")) {
            BeeCommonUtils.showToast(this, getString(ResourceUtil.getStringId(this, "tip_input_phone_num")));
            return;
        }

        if (phoneNo.length() != 11) {
            BeeCommonUtils.showToast(this, getString(ResourceUtil.getStringId(this, "tip_input_right_phone_num")));
            return;
        }

        WebTask2 task_phone_code = new WebTask2(this, this, Constants.codeRandCode);
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNo);
        params.put("todo", "bind");
        try {
            task_phone_code.setParams(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The reply arrives under codeRandCode. Only ret 0 starts the countdown.
        task_phone_code.start(BeeCommonUtils.getInstance().getRandCodeUrl());
    }

    /**
     * 绑定手机号码
     */
    private void bindPhone() {
        String phoneNo = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Runs the same phone checks as requestPhoneCode and also requires a non-empty code. Any
        // failed check shows a toast and sends nothing.
        if (phoneNo == null || phoneNo.equals("")) {
            BeeCommonUtils.showToast(this, getString(ResourceUtil.getStringId(this, "tip_input_phone_num")));
            return;
        }

        if (phoneNo.length() != 11) {
            BeeCommonUtils.showToast(this, getString(ResourceUtil.getStringId(this, "tip_input_right_phone_num")));
            return;
        }

        if (code == null || code.equals("")) {
            BeeCommonUtils.showToast(this, getString(ResourceUtil.getStringId(this, "tip_input_code")));
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNo);
        params.put("code", code);
        // The bind request carries the session id together with phone and code. Its reply arrives
        // under codeBind.
        params.put("sid", BeeCommonUtils.getSharedString(this, BeeCommonUtils.sessionIdKey));
        WebTask2 task = new WebTask2(this, this, Constants.codeBind);
        try {
            task.setParams(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        task.start(BeeCommonUtils.getInstance().getBindUrl());
    }

    /**
     * Looks up every view by name through ResourceUtil and routes four buttons to onClick.
     */
    public void initViews() {
        /**
         * 绑定界面
         */
        bindingLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "bindingLayout"));
        /**
         * 绑定成功界面
         */
        successLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "successLayout"));
        phoneEdit = (EditText) findViewById(ResourceUtil.getViewId(this, "binding_phonenum_edit"));
        codeEdit = (EditText) findViewById(ResourceUtil.getViewId(this, "binding_code_edit"));
        getCodeButton = (TextView) findViewById(ResourceUtil.getViewId(this, "binding_getcode_bt"));
        cancelButton = (Button) findViewById(ResourceUtil.getViewId(this, "cancel_btn"));
        bindButton = (Button) findViewById(ResourceUtil.getViewId(this, "bind_btn"));
        titleText = (TextView) findViewById(ResourceUtil.getViewId(this, "tvTitle"));
        contentText = (TextView) findViewById(ResourceUtil.getViewId(this, "tvContent"));
        confirmButton = (Button) findViewById(ResourceUtil.getViewId(this, "btnConfire"));
        confirmImage = (ImageView) findViewById(ResourceUtil.getViewId(this, "ivConfireTxt"));
        getCodeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // A bound status saved earlier goes straight to the success layout. Its title and content
        // keep their layout defaults, because only a live bind reply sets them.
        if (BeeCommonUtils.getSharedBoolean(this, BeeCommonUtils.bindingPhoneStatusKey)) {
            bindingLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name through ResourceUtil on each click and compared in turn.
        if (view.getId() == ResourceUtil.getViewId(this, "binding_getcode_bt")) {
            requestPhoneCode();
        } else if (view.getId() == ResourceUtil.getViewId(this, "cancel_btn")) {
            // Cancel calls finishAll on the registry this activity joined in onCreate, while the
            // confirm button finishes only this screen.
            BeeCloseActivityUtils.getInstance().finishAll();
        } else if (view.getId() == ResourceUtil.getViewId(this, "bind_btn")) {
            bindPhone();
        } else if (view.getId() == ResourceUtil.getViewId(this, "btnConfire")) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; initViews needs it in place to find its views.
        setContentView(ResourceUtil.getLayoutId(this, "bee_security_activity"));
        super.onCreate(savedInstanceState);
        initViews();
        BeeCloseActivityUtils.getInstance().addActivity(this);
        BeeCommonUtils.getInstance().keepImmersiveMode();
    }

    @Override
    public void onWebTaskFinish(int reqCode, String resultData, int errorCode) {
        // The loading dialog is dismissed before any branch runs, the timeout case included.
        BeeCommonUtils.dismissLoadingDialog();

        // The error code -3322 shows the timeout alert and ends handling for either request.
        if (errorCode == -3322) {
            BeeCommonUtils.showAlert(getString(ResourceUtil.getStringId(this, "tip_network_timeout")), null);
            return;
        }

        // 绑定手机结果
        if (reqCode == Constants.codeBind) {
            BeeSdkLog.d(TAG, "bind phone ret == " + resultData);
            try {
                JSONObject retJson = new JSONObject(resultData);
                int ret = retJson.getInt("ret");
                if (ret == 0) {
                    // Only ret 0 counts as success. The bound flag saved here is what initViews
                    // and refreshUserInfo in the user center read.
                    BeeCommonUtils.saveBoolean(this, BeeCommonUtils.bindingPhoneStatusKey, true);
                    titleText.setText(getString(ResourceUtil.getStringId(this, "tip_bind_success")));
                    contentText.setText(getString(ResourceUtil.getStringId(this, "tip_bind_success_content")));
                    bindingLayout.setVisibility(View.GONE);
                    successLayout.setVisibility(View.VISIBLE);
                } else {
                    BeeCommonUtils.showErrorTip(this, ret);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 请求验证码结果
        } else if (reqCode == Constants.codeRandCode) {
            BeeSdkLog.d(TAG, "getcode ret == " + resultData);
            try {
                JSONObject retJson = new JSONObject(resultData);
                int ret = retJson.getInt("ret");
                if (ret == 0) {
                    BeeCommonUtils.showToast(this, getString(ResourceUtil.getStringId(this, "tip_receive_phone_code")));
                    // The countdown starts only on success, so after a rejected request the button
                    // stays usable.
                    countDownTimer.start();
                } else {
                    BeeCommonUtils.showErrorTip(this, ret);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from touching the views of a destroyed activity.
        countDownTimer.cancel();
    }
}
