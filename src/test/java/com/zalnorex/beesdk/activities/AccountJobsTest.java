/*
 * Runs the account screens against the local test server inside a Robolectric game activity. Each
 * test starts the environment, opens the game and its web view, and usually starts a UniLogin
 * whose callbacks are gathered in logins. The tests then click and type through the login,
 * register, guest, bind and user-centre screens by resource name. They judge the outcome from
 * toasts, started activities, the server's records of accounts, sessions, codes and requests, and
 * the saved shared preferences. Tests treat callback code 0 as a successful login.
 */
package com.zalnorex.beesdk.activities;

import static com.jallera.tapheros.gp.TestEnv.click;
import static com.jallera.tapheros.gp.TestEnv.makeAccount;
import static com.jallera.tapheros.gp.TestEnv.open;
import static com.jallera.tapheros.gp.TestEnv.server;
import static com.jallera.tapheros.gp.TestEnv.text;
import static com.jallera.tapheros.gp.TestEnv.toast;
import static com.jallera.tapheros.gp.TestEnv.type;
import static com.jallera.tapheros.gp.TestEnv.view;
import static com.jallera.tapheros.gp.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallera.tapheros.gp.GameActivity;
import com.jallera.tapheros.gp.JSWrapper;
import com.jallera.tapheros.gp.TestEnv;
import com.melvetro.unisdk.base.UniSdkOpenApi;
import com.zalnorex.beesdk.floatbar.BeeFloatBar;
import com.zalnorex.beesdk.network.Constants;
import com.zalnorex.beesdk.platform.BeeSdkBasePlatform;
import com.zalnorex.beesdk.utils.BeeAccountInfoUtils;
import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private GameActivity game;
    private WebView web;
    /**
     * Each UniLogin callback is appended as {data, code}, so an empty list means no login result
     * has reached the game yet.
     */
    private final List<Object[]> logins = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestEnv.start();
        game = TestEnv.game();
        web = TestEnv.web(game);
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    /**
     * Registers a callback that records into logins; the condition that is already true means the
     * call waits on no state.
     */
    private void uniLogin() {
        UniSdkOpenApi.GetInstance().UniLogin((data, code) -> logins.add(new Object[]{data, code}));
        waitFor(() -> true);
    }

    /**
     * Goes from the chooser to the account login screen through its account button.
     */
    private BeeLoginActivity loginScreen() {
        click(open(BeeChooseLoginActivity.class), "choose_account_bt");
        return open(BeeLoginActivity.class);
    }

    private void logInWith(BeeLoginActivity login, String name, String password) {
        type(login, "login_account_edit", name);
        type(login, "login_password_edit", password);
        click(login, "login_bt");
    }

    private void logIn() throws Exception {
        TestEnv.logIn("hero@mail.org", "secret1");
    }

    /**
     * Scans only the direct children of the content view, so a float bar nested deeper would not
     * be found; null means none is attached.
     */
    private BeeFloatBar floatBar() {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof BeeFloatBar) {
                return (BeeFloatBar) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void loginFromThePageReachesThePageAndShowsTheFloatBar() throws Exception {
        // Here the login starts from the game page, and success must come back to the page as
        // JavaScript. The page gets the uid, 0 and the ticket that the server stored for the
        // gateway user "3001_" plus uid.
        makeAccount("hero@mail.org", "secret1");
        TestEnv.page(game).doLogin();
        waitFor(() -> true);
        BeeLoginActivity login = loginScreen();
        logInWith(login, "hero@mail.org", "secret1");
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null && floatBar() != null);
        String uid = server.accounts.get("hero@mail.org").uid;
        String ticket = server.gatewayUsers.get("3001_" + uid);
        assertEquals("javascript:window.g2b.onLoginSuccess('" + uid + "', 0, '" + ticket + "')",
                shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(login.isFinishing());
    }

    @Test
    public void guestAccountIsMadeAndEntersTheGame() throws Exception {
        uniLogin();
        click(open(BeeChooseLoginActivity.class), "choose_guest_bt");
        // Guest creation runs on the server first; the guest screen is opened only once some next
        // activity has been started.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        BeeGuestUpdateActivity guest = open(BeeGuestUpdateActivity.class);
        String account = BeeCommonUtils.getSharedString(guest, BeeCommonUtils.accountKey);
        assertTrue(account.startsWith("guest"));
        // A guest is saved under a name starting with "guest" and stored on the server with type
        // 3. No callback has fired yet, because entering the game is a separate step.
        assertEquals(3, server.accounts.get(account).type);
        assertTrue(logins.isEmpty());

        // Only the enter button delivers the login to the game, after which the guest screen
        // closes and BeeCenterService is started.
        click(guest, "guest_enter_bt");
        waitFor(() -> !logins.isEmpty());
        assertEquals(0, logins.get(0)[1]);
        assertTrue(guest.isFinishing());
        Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BeeCenterService.class.getName(), notice.getComponent().getClassName());
    }

    @Test
    public void accountLoginRefusesWrongPasswordThenLogsInAndLaterQuickly() throws Exception {
        makeAccount("hero@mail.org", "secret1");
        uniLogin();
        BeeLoginActivity login = loginScreen();
        logInWith(login, "hero@mail.org", "wrong11");
        // A wrong password must produce the account error tip and no callback at all.
        waitFor(() -> text("tip_error_code_account").equals(toast()));
        assertTrue(logins.isEmpty());

        logInWith(login, "hero@mail.org", "secret1");
        waitFor(() -> !logins.isEmpty());
        assertEquals(0, logins.get(0)[1]);

        logins.clear();
        // A second login after a success must return code 0 without starting any screen, so the
        // saved account is reused.
        uniLogin();
        waitFor(() -> !logins.isEmpty());
        assertEquals(0, logins.get(0)[1]);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyOrBadFieldsGiveTipsAndSendNothing() throws Exception {
        uniLogin();
        BeeRegisterActivity register = Robolectric.buildActivity(BeeRegisterActivity.class).setup().get();
        // The request count is taken first, so the final equality proves that every check below
        // happens on the device without reaching the server.
        int before = server.requests.size();
        // Order of tips: an empty phone number, then a malformed mail, then the unticked agreement
        // box with matching passwords, then mismatched passwords, then an empty login password.
        click(register, "register_getcode_bt");
        assertEquals(text("tip_input_phone_num"), toast());
        click(register, "register_account_bt");
        type(register, "register_username_edit", "not-a-mail");
        click(register, "register_getMailCode_bt");
        assertEquals(text("tip_input_right_mail"), toast());
        click(register, "register_phone_bt");
        type(register, "register_phonenum_edit", "13800138000");
        type(register, "register_code_edit", "1234");
        type(register, "register_password_edit1", "secret1");
        type(register, "register_confirm_password_edit", "secret1");
        click(register, "register_bt");
        assertEquals(text("tip_user_agreement"), toast());
        click(register, "register_agree_box");
        type(register, "register_confirm_password_edit", "secret2");
        click(register, "register_bt");
        assertEquals(text("tip_password"), toast());
        BeeLoginActivity login = loginScreen();
        click(login, "login_bt");
        assertEquals(text("tip_password_empty"), toast());
        waitFor(() -> true);
        assertEquals(before, server.requests.size());
    }

    @Test
    public void showPasswordBoxesRevealThePasswordsOnlyWhileTicked() {
        // Each tick of the box flips the field between hidden and shown text, and a second tick
        // hides it again.
        BeeRegisterActivity register = Robolectric.buildActivity(BeeRegisterActivity.class).setup().get();
        TextView phonePassword = (TextView) view(register, "register_password_edit1");
        assertTrue(phonePassword.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(register, "register_phone_showpwd_box");
        assertFalse(phonePassword.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(register, "register_phone_showpwd_box");
        assertTrue(phonePassword.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Expected input type is 0x1 | 0x80 = 0x81 (129), a text field with the password
        // variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, phonePassword.getInputType());

        BeeCertificationMail mail = Robolectric.buildActivity(BeeCertificationMail.class).setup().get();
        TextView mailPassword = (TextView) view(mail, "edit_pwd");
        click(mail, "register_mail_showpwd_box");
        assertFalse(mailPassword.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(mail, "register_mail_showpwd_box");
        assertTrue(mailPassword.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void registerByPhoneWithItsCodeLogsIn() throws Exception {
        uniLogin();
        BeeRegisterActivity register = Robolectric.buildActivity(BeeRegisterActivity.class).setup().get();
        type(register, "register_phonenum_edit", "13800138000");
        click(register, "register_getcode_bt");
        waitFor(() -> text("tip_receive_phone_code").equals(toast()));
        // The code is read from what the fake server issued for this number with purpose "reg", so
        // the test types the real code.
        type(register, "register_code_edit", server.code("13800138000", "reg"));
        type(register, "register_password_edit1", "secret1");
        type(register, "register_confirm_password_edit", "secret1");
        click(register, "register_agree_box");
        click(register, "register_bt");
        waitFor(() -> !logins.isEmpty());
        assertEquals(0, logins.get(0)[1]);
        // Phone registrations are stored with type 2, and the saved account list goes to
        // bee/beeInfo under the app's files directory.
        assertEquals(2, server.accounts.get("13800138000").type);
        assertTrue(register.isFinishing());
        // the saved accounts stay in the app's own storage
        assertTrue(new File(register.getFilesDir(), "bee/beeInfo").isFile());
    }

    @Test
    public void registerByMailWithItsCodeLogsIn() throws Exception {
        uniLogin();
        BeeRegisterActivity register = Robolectric.buildActivity(BeeRegisterActivity.class).setup().get();
        // The account tab uses its own code, password and confirm fields, separate from the phone
        // tab's.
        click(register, "register_account_bt");
        type(register, "register_username_edit", "new@mail.org");
        click(register, "register_getMailCode_bt");
        waitFor(() -> text("tip_receive_mail_code").equals(toast()));
        type(register, "register_mail_code_edit", server.code("new@mail.org", "reg"));
        type(register, "register_password_edit2", "secret1");
        type(register, "register_password_confirm_edit", "secret1");
        click(register, "register_agree_box");
        click(register, "register_bt");
        waitFor(() -> !logins.isEmpty());
        assertEquals(0, logins.get(0)[1]);
        assertEquals("new@mail.org", server.accounts.get("new@mail.org").email);
    }

    @Test
    public void guestUpgradeMakesANormalAccount() throws Exception {
        uniLogin();
        click(open(BeeChooseLoginActivity.class), "choose_guest_bt");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        BeeGuestUpdateActivity guest = open(BeeGuestUpdateActivity.class);
        String guestName = BeeCommonUtils.getSharedString(guest, BeeCommonUtils.accountKey);
        click(guest, "guest_upgrade_bt");
        BeeRegisterActivity register = open(BeeRegisterActivity.class);
        // When the register screen is opened from the guest screen, its button must carry the
        // upgrade text.
        assertEquals(text("tip_btn_register_upgrade"), ((TextView) view(register, "register_bt")).getText().toString());
        type(register, "register_phonenum_edit", "13900139000");
        click(register, "register_getcode_bt");
        waitFor(() -> server.code("13900139000", "reg") != null);
        type(register, "register_code_edit", server.code("13900139000", "reg"));
        type(register, "register_password_edit1", "secret1");
        click(register, "register_agree_box");
        click(register, "register_bt");
        waitFor(() -> !logins.isEmpty());
        // After the upgrade, the guest record is gone from the server. The phone account exists
        // with type 2, the saved account key now holds the phone number, and the guest screen has
        // finished.
        assertFalse(server.accounts.containsKey(guestName));
        assertEquals(2, server.accounts.get("13900139000").type);
        assertEquals("13900139000", BeeCommonUtils.getSharedString(guest, BeeCommonUtils.accountKey));
        assertTrue(guest.isFinishing());
    }

    @Test
    public void pickedCountryShowsAsPlusCode() {
        BeeRegisterActivity register = Robolectric.buildActivity(BeeRegisterActivity.class).setup().get();
        click(register, "register_country_code");
        // The country picker is started for a result; the test builds it from the same intent and
        // feeds its result back to the register screen.
        Intent request = shadowOf(register).getNextStartedActivityForResult().intent;
        BeeCountryActivity countries = Robolectric.buildActivity(BeeCountryActivity.class, request).setup().get();
        ListView list = (ListView) view(countries, "country_listview");
        // With the list in its shown order, position 3 must come back as the code shown "+60", and
        // the picker must finish on the click.
        shadowOf(list).performItemClick(3);
        assertTrue(countries.isFinishing());
        shadowOf(register).receiveResult(request, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("+60", ((TextView) view(register, "register_country_code")).getText().toString());
    }

    @Test
    public void googleAndFacebookLogInOnlyWithAToken() throws Exception {
        uniLogin();
        BeeChooseLoginActivity chooser = open(BeeChooseLoginActivity.class);
        assertEquals(View.VISIBLE, view(chooser, "choose_google_bt").getVisibility());
        click(chooser, "choose_google_bt");
        Intent google = shadowOf(chooser).getNextStartedActivityForResult().intent;
        int before = server.requests.size();
        // A cancelled Google result must not add a single server request.
        shadowOf(chooser).receiveResult(google, Activity.RESULT_CANCELED, new Intent());
        waitFor(() -> true);
        assertEquals(before, server.requests.size());

        click(chooser, "choose_facebook_bt");
        Intent facebook = shadowOf(chooser).getNextStartedActivityForResult().intent;
        // A Facebook result carrying an access_token must log in through the login endpoint and
        // save an account key that starts with "facebook_".
        shadowOf(chooser).receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token"));
        waitFor(() -> !logins.isEmpty());
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/json.php?_c=User&_f=login")));
        assertTrue(BeeCommonUtils.getSharedString(chooser, BeeCommonUtils.accountKey).startsWith("facebook_"));

        logins.clear();
        UniSdkOpenApi.GetInstance().UniLogout(null);
        // Waits until no server session still maps to the saved account, so the next login starts
        // from a logged-out state.
        waitFor(() -> !server.sessions.containsValue(BeeCommonUtils.getSharedString(chooser, BeeCommonUtils.accountKey)));
        uniLogin();
        BeeChooseLoginActivity again = open(BeeChooseLoginActivity.class);
        click(again, "choose_google_bt");
        Intent google2 = shadowOf(again).getNextStartedActivityForResult().intent;
        // A Google result carrying an id_token logs in and saves an account key that starts with
        // "google_".
        shadowOf(again).receiveResult(google2, Activity.RESULT_OK, new Intent().putExtra("id_token", "g-token"));
        waitFor(() -> !logins.isEmpty());
        assertTrue(BeeCommonUtils.getSharedString(again, BeeCommonUtils.accountKey).startsWith("google_"));
    }

    @Test
    public void logoutEndsTheSessionHidesTheBarAndReloadsTheGame() throws Exception {
        logIn();
        UniSdkOpenApi.GetInstance().ShowFloatBtn();
        waitFor(() -> floatBar() != null);
        // Loading a blank page first means the later check on the last loaded URL can only pass if
        // logout loads the game page again.
        web.loadUrl("about:blank");
        UniSdkOpenApi.GetInstance().UniLogout(null);
        // Logout must clear every server session and remove the float bar, then reload the game
        // page and set the saved login flag to false.
        waitFor(() -> server.sessions.isEmpty() && floatBar() == null);
        waitFor(() -> (server.base() + "/game/index.html").equals(shadowOf(web).getLastLoadedUrl()));
        assertFalse(BeeCommonUtils.getSharedBoolean(game, BeeCommonUtils.loginStatusKey));
    }

    @Test
    public void userCentreShowsUidAndOpensItsScreens() throws Exception {
        logIn();
        // The centre must show the account's uid. Each link below must open its screen, and a
        // fresh centre is built before each of the mail and switch clicks.
        BeeUserCenterActivity centre = Robolectric.buildActivity(BeeUserCenterActivity.class).setup().get();
        assertEquals(server.accounts.get("hero@mail.org").uid, ((TextView) view(centre, "text_id")).getText().toString());
        click(centre, "text_service");
        open(BeeServiceCenterActivity.class);
        click(centre, "text_bind_phone_code");
        open(BeeSecurityActivity.class);
        centre = Robolectric.buildActivity(BeeUserCenterActivity.class).setup().get();
        click(centre, "text_bind_mail_code");
        open(BeeCertificationMail.class);
        centre = Robolectric.buildActivity(BeeUserCenterActivity.class).setup().get();
        click(centre, "text_switch");
        // The switch link ends the server session and leads back to the login chooser.
        waitFor(() -> server.sessions.isEmpty());
        open(BeeChooseLoginActivity.class);
    }

    @Test
    public void bindMailAndPhoneWithCodesEndBound() throws Exception {
        logIn();
        BeeCertificationMail mail = Robolectric.buildActivity(BeeCertificationMail.class).setup().get();
        type(mail, "edt_input_mail", "second@mail.org");
        click(mail, "text_get_code");
        // Mail binding asks for a code with purpose "update", and the test waits until the server
        // has issued it.
        waitFor(() -> server.code("second@mail.org", "update") != null);
        type(mail, "edit_code", server.code("second@mail.org", "update"));
        type(mail, "edit_pwd", "secret2");
        type(mail, "edit_pwd_confirm", "secret2");
        click(mail, "btn_confirm");
        // The server has the new mail once the confirm dialog shows, but the screen stays open
        // until the dialog's own confirm button is pressed. That press finishes it and opens the
        // user centre.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals("second@mail.org", server.accounts.get("hero@mail.org").email);
        assertFalse(mail.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId(mail, "btn_confirm")).performClick();
        assertTrue(mail.isFinishing());
        assertEquals(BeeUserCenterActivity.class.getName(), shadowOf(mail).getNextStartedActivity().getComponent().getClassName());

        BeeSecurityActivity phone = Robolectric.buildActivity(BeeSecurityActivity.class).setup().get();
        type(phone, "binding_phonenum_edit", "13700137000");
        click(phone, "binding_getcode_bt");
        // Phone binding uses codes with purpose "bind"; success is the success layout becoming
        // visible.
        waitFor(() -> server.code("13700137000", "bind") != null);
        type(phone, "binding_code_edit", server.code("13700137000", "bind"));
        click(phone, "bind_btn");
        waitFor(() -> view(phone, "successLayout").getVisibility() == View.VISIBLE);
        assertEquals("13700137000", server.accounts.get("hero@mail.org").phone);

        BeeUserCenterActivity centre = Robolectric.buildActivity(BeeUserCenterActivity.class).setup().get();
        assertEquals("second@mail.org", ((TextView) view(centre, "edit_mail")).getText().toString());
        // Once both are bound, the centre shows the new mail and hides both bind links.
        assertEquals(View.GONE, view(centre, "text_bind_mail_code").getVisibility());
        assertEquals(View.GONE, view(centre, "text_bind_phone_code").getVisibility());
    }

    @Test
    public void serviceCentreAndUserProtocolOpenAndClose() {
        BeeServiceCenterActivity service = Robolectric.buildActivity(BeeServiceCenterActivity.class).setup().get();
        click(service, "btn_back");
        assertTrue(service.isFinishing());
        UserProtocolActivity protocol = Robolectric.buildActivity(UserProtocolActivity.class).setup().get();
        click(protocol, "btnClose");
        assertTrue(protocol.isFinishing());
    }

    @Test
    public void errorCodesBecomeTheirTips() {
        // Code 0 returns true with no tip. Other codes return false and show a tip: 13 is the
        // verify tip and 26 the phone-exists tip.
        assertTrue(BeeCommonUtils.showErrorTip(game, 0));
        assertFalse(BeeCommonUtils.showErrorTip(game, 13));
        assertEquals(text("tip_error_code_verify"), toast());
        assertFalse(BeeCommonUtils.showErrorTip(game, 26));
        assertEquals(text("tip_error_code_phone_exsit"), toast());
        // For 99 the latest toast still reads the phone-exists tip, so this code brings no
        // different tip.
        assertFalse(BeeCommonUtils.showErrorTip(game, 99));
        assertEquals(text("tip_error_code_phone_exsit"), toast());
    }

    @Test
    public void timedOutLoginShowsTheTimeoutTip() throws Exception {
        // Port 0 lets the system pick a free port, and the socket is never accepted from. The
        // login request therefore connects into the backlog of 5 and gets no answer until the
        // client gives up.
        try (ServerSocket silent = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
            Constants.serverUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            uniLogin();
            logInWith(loginScreen(), "hero@mail.org", "secret1");
            waitFor(() -> text("tip_network_timeout").equals(toast()));
            assertTrue(logins.isEmpty());
        }
        // a server that answers but has no such page
        ShadowToast.reset();
        // A server that answers but has no such path must also end in the timeout tip and no
        // callback.
        Constants.serverUrl = server.base() + "/nowhere/";
        uniLogin();
        logInWith(loginScreen(), "hero@mail.org", "secret1");
        waitFor(() -> text("tip_network_timeout").equals(toast()));
        assertTrue(logins.isEmpty());
    }

    @Test
    public void malformedRepliesNeitherLogInNorLogOut() throws Exception {
        logIn();
        logins.clear();
        // An HTML reply to logout must leave the saved login flag set.
        BeeSdkBasePlatform.getInstance().onWebTaskFinish(Constants.codeLogout, "<html></html>", 0);
        assertTrue(BeeCommonUtils.getSharedBoolean(game, BeeCommonUtils.loginStatusKey));
        // A login reply holding only ret 0, given both to the platform and to handleLoginSuccess,
        // must produce no callback and leave the saved account unchanged.
        BeeSdkBasePlatform.getInstance().onWebTaskFinish(Constants.codeLogin, "{\"ret\":0}", 0);
        BeeAccountInfoUtils.handleLoginSuccess(game, "{\"ret\":0}", "", true);
        waitFor(() -> true);
        assertTrue(logins.isEmpty());
        assertEquals("hero@mail.org", BeeCommonUtils.getSharedString(game, BeeCommonUtils.accountKey));
    }

    @Test
    public void quickGuestLoginOnlyWhileTheGuestIsUnbound() throws Exception {
        // Seeds a logged-in guest directly in shared preferences; with the bound flag true, the
        // login must open the chooser instead of logging in quietly.
        BeeCommonUtils.saveString(game, BeeCommonUtils.accountKey, "guest42");
        BeeCommonUtils.saveBoolean(game, BeeCommonUtils.loginStatusKey, true);
        BeeCommonUtils.saveBoolean(game, BeeCommonUtils.bindingPhoneStatusKey, true);
        uniLogin();
        open(BeeChooseLoginActivity.class);

        // With the flag false, the same login must send the guest request and start no screen.
        BeeCommonUtils.saveBoolean(game, BeeCommonUtils.bindingPhoneStatusKey, false);
        uniLogin();
        waitFor(() -> server.requests.stream().anyMatch(r -> r.endsWith("_f=guest")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
