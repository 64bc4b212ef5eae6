/*
 * Lets a signed-in user attach an email address to the account, and also choose a password when
 * the account is not yet bound. sendCode and submitBind each check the inputs, show a loading
 * dialog and send a WebTask2 request tagged Constants.codeRandCode or Constants.codeBind.
 * onWebTaskFinish receives both replies, dismisses the dialog and branches on that tag. A
 * successful code request starts a 60-second countdown on the get-code text. A successful bind
 * stores the binding flag, the email and, for a new password, the signed password, then shows a
 * dialog that returns to the user center.
 */
package com.zalnorex.beesdk.activities;

import android.app.Activity;
import android.content.Intent;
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
import com.zalnorex.beesdk.utils.BeeAccountInfoUtils;
import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.BeeSdkLog;
import com.zalnorex.beesdk.utils.Md5Utils;
import com.zalnorex.beesdk.utils.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号认证／绑定邮箱页面
 * 
 *
 */
public class BeeCertificationMail extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, WebTaskListener2{

	private String logTag = BeeCertificationMail.class.getName();
	
	private ImageView backButton;
	private EditText mailInput;
	private TextView getCodeText;
	private EditText confirmCodeInput;
	private Button confirmButton;
	
	private LinearLayout pwdLayout;
	private EditText pwdInput;
	private EditText pwdConfirmInput;
	private CheckBox shopwdBox;
	
	/**
	 * True when the account is not bound yet; it decides both whether the password fields are
	 * shown and whether submitBind checks and sends a password.
	 */
	private boolean isSetPwd = false;
	
	/**
	 * pass holds the signed password from the last submit, and mail holds the address;
	 * onWebTaskFinish saves them only after a successful bind, and pass only when isSetPwd is
	 * true.
	 */
	private String pass = "*";
	private String mail = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "bee_certification_mail"));

		mailInput = (EditText) findViewById(ResourceUtil.getViewId(this,
				"edt_input_mail"));
		getCodeText = (TextView) findViewById(ResourceUtil.getViewId(this,
				"text_get_code"));
		confirmCodeInput = (EditText) findViewById(ResourceUtil.getViewId(this,
				"edit_code"));
		
		//设置密码
		pwdLayout = (LinearLayout)findViewById(ResourceUtil.getViewId(this,
				"ll_pwd"));
		pwdInput = (EditText) findViewById(ResourceUtil.getViewId(this,
				"edit_pwd"));
		pwdConfirmInput = (EditText) findViewById(ResourceUtil.getViewId(this,
				"edit_pwd_confirm"));
		shopwdBox =(CheckBox)findViewById(ResourceUtil.getViewId(this,
				"register_mail_showpwd_box"));
		shopwdBox.setOnCheckedChangeListener(this);
		
		confirmButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"btn_confirm"));
		
		backButton = (ImageView) findViewById(ResourceUtil.getViewId(this, "btn_back"));
		backButton.setOnClickListener(this);
		
		// An account that is not bound must also set a password, so the password block is shown
		// only in that case.
		isSetPwd = BeeAccountInfoUtils.isAccountBound(this) ? false:true;
		pwdLayout.setVisibility(isSetPwd ? View.VISIBLE : View.GONE);

		getCodeText.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	public void onClick(View v) {

		// View ids are looked up by name on every click, using the same ResourceUtil lookups that
		// found the views in onCreate.
		if (v.getId() == ResourceUtil.getViewId(this, "btn_confirm")) {
			submitBind();
		} else if (v.getId() == ResourceUtil.getViewId(this,
				"text_get_code")) {
			sendCode();
		} else if(v.getId() == ResourceUtil.getViewId(this, "btn_back")){
			startActivity(new Intent(BeeCertificationMail.this, BeeUserCenterActivity.class));    
			finish();
		}
	}

	/**
	 * 请求邮箱验证码
	 */
	private void sendCode() {
		
		// With no input, getText().toString() gives an empty string, which the first check catches
		// before the format check runs.
		String mail_no = mailInput.getText().toString();
		//
		if (mail_no == null || mail_no.equals("")) {
			BeeCommonUtils.showToast(this, getString(ResourceUtil.getStringId(this,
					"tip_register_mail_input_hint")));
			return;
		}
		//验证输入的邮箱是否合法
		if(!BeeAccountInfoUtils.isValidEmail(mail_no)){
			BeeCommonUtils.showToast(this, getString(ResourceUtil.getStringId(this,
					"tip_input_right_mail")));
			return;
		}
		
		// The request tag passed here comes back as the code argument of onWebTaskFinish, which is
		// how this reply is told apart from a bind reply.
		WebTask2 getCodeTask = new WebTask2(this, this, Constants.codeRandCode);
		// account, todo=update, account_type=1, country_code=0
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", mail_no);
		map.put("todo", "update");
		map.put("account_type", "1");
		map.put("country_code", "0");
		try {
			getCodeTask.setParams(map);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 获取验证码时，弹出提示框
		BeeCommonUtils.showLoadingDialog(this, mail_no,
				getString(ResourceUtil.getStringId(this, "tip_sending_code")));
		// The loading dialog shown just before this is dismissed first thing in onWebTaskFinish,
		// whatever the reply.
		getCodeTask.start(BeeCommonUtils.getInstance().getRandCodeUrl());
	}

	private void submitBind() {
		
		//进行邮箱输入的相关校验
		String mail_no = mailInput.getText().toString();
		String mail_code = confirmCodeInput.getText().toString();
		if(mail_no.equals("")){
			BeeCommonUtils.showToast(this,
					getString(ResourceUtil.getStringId(this,
							"tip_register_mail_input_hint")));
			return;
		}
		if(!BeeAccountInfoUtils.isValidEmail(mail_no)){
			BeeCommonUtils.showToast(this,
					getString(ResourceUtil.getStringId(this, "tip_input_right_mail")));
			return;
		}
		// Here the code is only checked for being non-empty.
		if(TextUtils.isEmpty(mail_code)){
			BeeCommonUtils.showToast(this,
					getString(ResourceUtil.getStringId(this, "tip_input_code")));
			return;
		}
		
		//如果需要设置密码
		if(isSetPwd){
			String pwd = pwdInput.getText().toString();
			String cfmPwd = pwdConfirmInput.getText().toString();
			
	        if (pwd.isEmpty() || cfmPwd.isEmpty()) {  
	        	BeeCommonUtils.showToast(this,
						getString(ResourceUtil.getStringId(this, "tip_password_empty")));
				return;
	        }  
	
	        // Length is checked before the pattern so that a password that is too short or too
	        // long gets its own tip; the pattern then allows only letters and digits. For example,
	        // "abc12" fails on length and "abc12!" fails on the pattern.
	        if (cfmPwd.length() < 6) {  
	        	BeeCommonUtils.showToast(this,
						getString(ResourceUtil.getStringId(this, "tip_password_min_length")));
				return;
	        }  
	
	        if (cfmPwd.length() > 20) {  
	        	BeeCommonUtils.showToast(this,
						getString(ResourceUtil.getStringId(this, "tip_password_max_length")));
				return;
	        }  
	
	        String regex = "[a-zA-Z0-9]{6,20}";
	        Pattern p = Pattern.compile(regex);
	        Matcher m = p.matcher(cfmPwd);
	        if(!m.matches()){
	        	BeeCommonUtils.showToast(this,
						getString(ResourceUtil.getStringId(this, "tip_password_rule")));
				return;
	        }
	        
	        // Only the confirmation field goes through the length and pattern checks; requiring
	        // the first field to equal it covers both fields.
	        if (!cfmPwd.equals(pwd)) {  
	        	BeeCommonUtils.showToast(this,
						getString(ResourceUtil.getStringId(this, "tip_password")));
				return;
	        }
		}
		
		WebTask2 codeTask = new WebTask2(this, this, Constants.codeBind);
		// account, country_code=0, account_type=1,
		// code, sid
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", mail_no);
		map.put("country_code", "0");
		map.put("account_type", "1");
		map.put("code", (mail_code + ""));
		// The stored session id is sent along with the address and the code.
		map.put("sid",
				BeeCommonUtils.getSharedString(this,
						BeeCommonUtils.sessionIdKey));

		// These values are kept in fields because onWebTaskFinish runs later and saves them only
		// on a successful reply.
		mail  = mail_no;
		if (isSetPwd) {
			// The confirmation field is read here; after the checks above, it holds the same text
			// as the first field.
			String pwd = pwdConfirmInput.getText().toString();
			// The signed value, not the typed text, is what is sent and later saved.
			String signPwd = Md5Utils.signMd5(pwd, Constants.appName,
					Constants.charset);

			map.put("pass", signPwd);

			pass = signPwd;

		}

		try {
			codeTask.setParams(map);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BeeCommonUtils.showLoadingDialog(this, mail_no,
				getString(ResourceUtil.getStringId(this, "tip_upgrade_account")));
		codeTask.start(BeeCommonUtils.getInstance().getUpdateUrl());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both fields switch together, changing both the input type and the transformation method
		// so that the characters show or hide at the same time.
		if(isChecked){
			//明文显示密码
			pwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
			pwdInput.setTransformationMethod(
					HideReturnsTransformationMethod.getInstance());
			pwdConfirmInput.setInputType(InputType.TYPE_CLASS_TEXT);
			pwdConfirmInput.setTransformationMethod(
					HideReturnsTransformationMethod.getInstance());
		}else{
			//隐藏密码
			pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			pwdInput.setTransformationMethod(
					PasswordTransformationMethod.getInstance());
			pwdConfirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			pwdConfirmInput.setTransformationMethod(
					PasswordTransformationMethod.getInstance());
		}
	}
	
	/**
	 * This field is declared before countDown because field initializers run in textual order; if
	 * it came after, the timer would be built with 0.
	 */
	private int totalMillis = 1000 *60 ;
	private CountDownTimer countDown = new CountDownTimer(totalMillis , 1000 ) {  
        @Override  
        public void onTick(long millisUntilFinished) {  
			getCodeText.setEnabled(false);
			// The text shows whole seconds left, for example 59000 ms remaining gives "59s", and
			// it stays disabled until onFinish restores the label.
			getCodeText.setText((millisUntilFinished / 1000) + "s");
        }  
          
        @Override  
        public void onFinish() { 		
        	getCodeText.setText(
        			getString(ResourceUtil.getStringId(BeeCertificationMail.this, "tip_get_verify_code")));
        	getCodeText.setEnabled(true);
        }  
    };  

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the ticks from updating the get-code text after the activity is gone.
		countDown.cancel();
	}

	@Override
	public void onWebTaskFinish(int code, String ret, int errorCode) {
		BeeCommonUtils.dismissLoadingDialog();

		// An error code of -3322 gets the network-timeout alert, and neither reply branch runs.
		if (errorCode == -3322) {
			BeeCommonUtils.showAlert(getString(ResourceUtil.getStringId(this,
					"tip_network_timeout")), null);
			return;
		}

		if (code == Constants.codeRandCode) {
			// 获取验证码
			BeeSdkLog.d(logTag, "getcode ret == " + ret);
			try {
				JSONObject jsonObj = new JSONObject(ret);
				// getInt throws JSONException when "ret" is missing or not a number, and the catch
				// below only prints it.
				int sta = jsonObj.getInt("ret");

				if (sta == 0) {
					BeeCommonUtils.showToast(this, getString(ResourceUtil.getStringId(
							this, "tip_receive_mail_code")));
					// The countdown starts only after a zero status, so a failed request leaves
					// the get-code text clickable.
					countDown.start();
				} else {
					BeeCommonUtils.showErrorTip(this, sta);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (code == Constants.codeBind) {
			// 绑定邮箱
			BeeSdkLog.d(logTag, "bind phone ret == " + ret);
			int sta = 0;
			try {
				JSONObject jsonObj = new JSONObject(ret);
				sta = jsonObj.getInt("ret");
				if (sta == 0) {
					/*
					 * 绑定邮箱成功时，保存绑定状态并关闭该页面。
					 */
					BeeCommonUtils.saveBoolean(this,
							BeeCommonUtils.bindingMailStatusKey, true);
					BeeCommonUtils.saveString(this,BeeCommonUtils.emailKey , mail);
					
					// The dialog opens while this activity stays open; the activity closes only
					// when the user confirms and the user center starts.
					new ConfirmDialog(
									this,
									getString(ResourceUtil.getStringId(
											this,
											"tip_user_center_certification_success")),
									getString(ResourceUtil.getStringId(
											this,
											"tip_user_center_certification_success_content_mail")),
									new ConfirmDialog.ConfirmCallback() {
										// 点击确认后跳转到用户中心页面
										@Override
										public void onConfirm() {
											Intent intent = new Intent(BeeCertificationMail.this,
													BeeUserCenterActivity.class);
											startActivity(intent);
											finish();
										}

									}).show();

					// For a newly set password, the guest account is cleared and the signed
					// password from submitBind is saved under the password key.
					if (isSetPwd) {
						BeeAccountInfoUtils.clearGuestAccount();
						BeeCommonUtils.saveString(this,
								BeeCommonUtils.passwordKey, pass);
					}

				} else {
					BeeCommonUtils.showErrorTip(this, sta);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
