/*
 * Tests login, third-party login, SMS registration, password reset and session expiry. openLogin
 * starts the main screen, opens the Me tab and taps its header. It also stores the main screen,
 * the for-result start and the login intent in fields that later steps share. Robolectric records
 * started activities without running them, so each test builds the next screen from the recorded
 * intent. It also hands results back by hand with receiveResult, passing them from register to
 * login and from login to main. Verification codes are read from the server's store, and a
 * countdown text on the code button shows that a code was sent.
 */
package com.ralbelio.www.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import com.ralbelio.www.App;
import com.ralbelio.www.JobTestBase;
import com.ralbelio.www.R;
import com.ralbelio.www.views.LoginActivity;
import com.ralbelio.www.views.LoginForgetPsw;
import com.ralbelio.www.views.LoginRegisterActivity;
import com.ralbelio.www.views.MainActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-6: password login, third-party login, registration and password reset by SMS code, session expiry. */
public class LoginJobsTest extends JobTestBase {
    /**
     * The main screen of the current test, set by openLogin or launchMain, and the one that gets
     * the login result.
     */
    private MainActivity main;
    /**
     * Main's intent for LoginActivity; reused to build later login screens and to match the result
     * handed back to main.
     */
    private Intent loginIntent;
    /**
     * Latest recorded for-result start; a field because the waitFor lambdas assign it and a lambda
     * cannot assign a local.
     */
    private IntentForResult started;

    /** Job 2: empty fields and a wrong password are refused; the right one logs in and the Me tab shows the user. */
    @Test
    public void passwordLoginChecksTheFieldsThenShowsTheUser() {
        LoginActivity login = openLogin();
        type(login, R.id.phone_et, PHONE);
        // With only the phone filled in, the tap is refused with a toast before any request is
        // sent.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请正确填写", toast());
        // Clearing the phone puts an error on its layout right away, with no tap needed.
        type(login, R.id.phone_et, "");
        assertEquals("不能为空", String.valueOf(((TextInputLayout) login.findViewById(R.id.widget_phone_layout)).getError()));
        settle();
        type(login, R.id.phone_et, PHONE);
        type(login, R.id.psw_et, "000000");
        login.findViewById(R.id.login_btn).performClick();
        // The server refuses 000000 and the screen stays open.
        waitFor("the server's refusal", () -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());

        type(login, R.id.psw_et, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        waitFor("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(App.userPrefs.isLogin());
        // Main is told the login succeeded so that it reloads the Me tab.
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        waitFor("the user on the Me tab", () -> shows(main, "演示用户"));
    }

    /** Job 3: an unknown WeChat identity goes on to register with it, then logs in as a known account; Weibo's identity is unknown. */
    @Test
    public void thirdPartyLoginRegistersAnUnknownIdentityThenLogsItIn() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_by_wx).performClick();
        waitFor("the registration", () -> (started = shadowOf(login).getNextStartedActivityForResult()) != null);
        assertEquals(LoginRegisterActivity.class.getName(), started.intent.getComponent().getClassName());
        // An unknown WeChat identity goes on to register, with ThirdLogin set.
        assertTrue(started.intent.getBooleanExtra("ThirdLogin", false));
        LoginRegisterActivity register = Robolectric.buildActivity(LoginRegisterActivity.class, started.intent).setup().get();
        // In third-party registration the name field is hidden.
        assertEquals(View.GONE, register.findViewById(R.id.widget_name_layout).getVisibility());
        type(register, R.id.phone_et, "13900139000");
        sendCode(register);
        type(register, R.id.code_et, server.store.codeFor("13900139000"));
        type(register, R.id.psw_et, "abc123");
        register.findViewById(R.id.complete_btn).performClick();
        waitFor("the registration", register::isFinishing);
        // The register screen's own result code is passed back to login.
        shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(), null);
        waitFor("the login screen closing", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The uid is kept to show that the later login reaches the same account.
        String uid = App.userPrefs.getUid();

        // The same WeChat identity is now known, so this login finishes without any registration.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        again.findViewById(R.id.login_by_wx).performClick();
        waitFor("the known account's login", again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(uid, App.userPrefs.getUid());
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        waitFor("the identity's name on the Me tab", () -> shows(main, "Stub User"));

        LoginActivity weibo = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        weibo.findViewById(R.id.login_by_wb).performClick();
        waitFor("the registration for the Weibo identity", () -> (started = shadowOf(weibo).getNextStartedActivityForResult()) != null);
        // Weibo is unknown too. Its registration carries authType "1" and the identity's name.
        assertEquals("1", started.intent.getStringExtra("authType"));
        assertEquals("Stub User", started.intent.getStringExtra("third_name"));
    }

    /** Job 3: a platform app that never opens: after 15 s in the app the wait ends with the platform's message. */
    @Test
    public void aPlatformThatNeverOpensIsGivenUpAfterFifteenSeconds() {
        LoginActivity login = openLogin();
        // Each platform button in turn: a tap, the share API released, then 15 s of main looper
        // time.
        for (int button : new int[]{R.id.login_by_wx, R.id.login_by_wb}) {
            login.findViewById(button).performClick();
            // After release, nothing arrives from the platform, so only the timeout can end the
            // wait.
            UMShareAPI.get(login).release();
            assertTrue(login.findViewById(R.id.loading).isShown());
            // Moves the looper's clock 15 s on, running any delayed timeout task that is due.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertFalse(login.findViewById(R.id.loading).isShown());
        }
        // Exactly these two toasts, WeChat's first, are expected.
        assertEquals(Arrays.asList("微信启动失败，请先打开微信试试", "新浪微博启动失败，请重新试试"), toasts());
    }

    /** Job 4: the code's countdown goes on when the screen is reopened; a wrong code is refused, the right one registers and logs in. */
    @Test
    public void registerWithAnSmsCodeLogsTheNewUserIn() {
        String phone = "13700137000";
        LoginActivity login = openLogin();
        LoginRegisterActivity register = openRegister(login);
        type(register, R.id.phone_et, phone);
        sendCode(register);
        // Leaves with the back arrow while the countdown runs.
        register.findViewById(R.id.iv_left).performClick();
        assertTrue(register.isFinishing());
        LoginRegisterActivity again = openRegister(login);
        // The reopened screen carries on the countdown and keeps the typed phone.
        waitFor("the countdown going on", () -> countingDown(again));
        assertEquals(phone, ((TextView) again.findViewById(R.id.phone_et)).getText().toString());

        String code = server.store.codeFor(phone);
        type(again, R.id.name_et, "新车主");
        // Picks a code that is sure to be wrong: 111111 if the real code is 000000, else 000000.
        type(again, R.id.code_et, code.equals("000000") ? "111111" : "000000");
        type(again, R.id.psw_et, "abc123");
        again.findViewById(R.id.complete_btn).performClick();
        waitFor("the wrong code refused", () -> "验证码错误或已过期".equals(toast()));
        type(again, R.id.code_et, code);
        again.findViewById(R.id.complete_btn).performClick();
        waitFor("the registration", again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // started now holds the second register screen's intent, the one login waits on.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor("the login screen closing", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        waitFor("the new user on the Me tab", () -> shows(main, "新车主"));
    }

    /** Job 5: the reset screen takes the typed phone, sends a code, and the new password logs in. */
    @Test
    public void resetPasswordWithAnSmsCodeThenLogInWithTheNewOne() {
        LoginActivity login = openLogin();
        type(login, R.id.phone_et, PHONE);
        login.findViewById(R.id.forget_psw).performClick();
        // The reset screen is started plainly, with the typed phone passed along.
        Intent reset = shadowOf(login).getNextStartedActivity();
        LoginForgetPsw forget = Robolectric.buildActivity(LoginForgetPsw.class, reset).setup().get();
        assertEquals(PHONE, ((TextView) forget.findViewById(R.id.phone_et)).getText().toString());
        sendCode(forget);
        type(forget, R.id.code_et, server.store.codeFor(PHONE));
        type(forget, R.id.psw_et, "654321");
        forget.findViewById(R.id.complete_btn).performClick();
        waitFor("the reset", forget::isFinishing);
        assertEquals("重置密码成功！", toast());

        // The first login screen, still open, logs in with the new password.
        type(login, R.id.psw_et, "654321");
        login.findViewById(R.id.login_btn).performClick();
        waitFor("the login with the new password", login::isFinishing);
        assertTrue(App.userPrefs.isLogin());
    }

    /** Job 6: a request answered with code -1 logs the user out and opens the login screen. */
    @Test
    public void anExpiredSessionLogsOutAndOpensTheLoginScreen() {
        logIn();
        // A token the server does not accept, so the Me tab's request is answered with code -1.
        App.userPrefs.setToken("expired");
        main = launchMain();
        main.switchTab(4);
        waitFor("the login screen", () -> {
            // getNextStartedActivity takes each recorded intent off the queue, so every poll
            // checks the next start.
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertFalse(App.userPrefs.isLogin());
        // Logout leaves the token as an empty string.
        assertEquals("", App.userPrefs.getToken());
        assertTrue(toasts().contains("登录已失效，请重新登录"));
    }

    /** Taps for a code and waits for the countdown on the button. */
    private static void sendCode(Activity screen) {
        screen.findViewById(R.id.get_code_btn).performClick();
        waitFor("the countdown", () -> countingDown(screen));
    }

    private static boolean countingDown(Activity screen) {
        TextView getCode = screen.findViewById(R.id.get_code_btn);
        // The button is disabled and reads 获取验证码 followed by digits, for example "获取验证码59".
        return !getCode.isEnabled() && getCode.getText().toString().matches("获取验证码\\d+");
    }

    /** Taps "register" a frame after any earlier tap (the screen's clicks are debounced until the next frame). */
    private LoginRegisterActivity openRegister(LoginActivity login) {
        // Running the main looper first lets the debounce from an earlier tap pass, so this click
        // counts.
        shadowOf(getMainLooper()).idle();
        login.findViewById(R.id.go_register).performClick();
        // Stores the register start so that later results can be handed back to login.
        started = shadowOf(login).getNextStartedActivityForResult();
        return Robolectric.buildActivity(LoginRegisterActivity.class, started.intent).setup().get();
    }

    /** Starts the app, opens the Me tab and taps the header, as a logged-out user reaches the login screen. */
    private LoginActivity openLogin() {
        main = launchMain();
        main.switchTab(4);
        main.findViewById(R.id.go_to_user_info).performClick();
        waitFor("the login screen", () -> (started = shadowOf(main).getNextStartedActivityForResult()) != null);
        loginIntent = started.intent;
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // Lets the login screen's startup work finish before it is used.
        settle();
        return login;
    }
}
