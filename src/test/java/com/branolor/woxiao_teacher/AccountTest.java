/*
 * Robolectric tests of the account screens, each driving real activities against a test server
 * that TestSupport starts for every test. They type into fields, click buttons and wait for
 * toasts, dialogs or started activities. They check both the screens and the server's data, such
 * as the last verification code sent to a number or a teacher's stored mobile. Each activity
 * opened through open is recorded so tearDown can take it down before the server stops. Tests that
 * need a session log in first through TestSupport.login.
 */
package com.branolor.woxiao_teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.ChangeMobileActivity;
import com.branolor.woxiao_teacher.ui.ChangePasswordActivity;
import com.branolor.woxiao_teacher.ui.Forget_Password;
import com.branolor.woxiao_teacher.ui.LoginActivity;
import com.branolor.woxiao_teacher.ui.MainActivity;
import com.branolor.woxiao_teacher.ui.UserAgreementActivity;
import com.branolor.woxiao_teacher.ui.ValidateAccountActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.SchoolData;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user agreement, a forgotten password, changing the password and the mobile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Server server;
    /**
     * Controllers of the activities opened through open. tearDown takes them down in the order
     * they were opened.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();   // stops the code countdowns
        TestSupport.stop(server);
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible, so the
        // returned activity is ready for clicks.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void waitToast(final String text) throws Exception {
        // Polls until the most recent toast has exactly this text, so an earlier toast with the
        // same text no longer counts once a newer toast appears.
        TestSupport.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private SchoolData.Teacher me() {
        // The teacher with id 101, which these tests expect to be the account behind
        // TestSupport.MOBILE.
        return server.getData().teacher(101);
    }

    @Test
    public void theUserNameCanBeUsedOnlyAfterAcceptingTheAgreement() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);   // the user touches the field
        // Built directly rather than through open, so tearDown does not destroy this screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = (EditText) login.findViewById(R.id.et_username);
        user.requestFocus();
        // Focus is refused and the agreement screen is started instead.
        assertFalse(user.hasFocus());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), next.getComponent().getClassName());

        UserAgreementActivity agreement = open(UserAgreementActivity.class, next);
        agreement.findViewById(R.id.id_useragreement_btn_agree).performClick();
        assertTrue(agreement.isFinishing());

        user.requestFocus();
        assertTrue(user.hasFocus());
        // getNextStartedActivity already consumed the agreement intent, so null means focusing
        // again started nothing new.
        assertNull(shadowOf(login).getNextStartedActivity());
        user.setText(TestSupport.MOBILE);
        type(login, R.id.et_password, TestSupport.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // The login result arrives later, so the test polls. peek leaves the intent in place for
        // the get on the next line.
        TestSupport.waitFor("MainActivity", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheServersCodeAndLogsIn() throws Exception {
        // Starts with a number the server does not know, so the first code request must be
        // refused.
        Forget_Password forget = open(Forget_Password.class,
                new Intent(MyApp.getInstance(), Forget_Password.class).putExtra("Mobile", "13900000000"));
        forget.findViewById(R.id.id_forgetpwd_btn_vcode).performClick();
        waitToast("手机号未注册学优账号");

        type(forget, R.id.id_forgetpwd_et_mobile, TestSupport.MOBILE);
        forget.findViewById(R.id.id_forgetpwd_btn_vcode).performClick();
        waitToast("验证码已发送到您手机上，请注意查收短信内容...");
        // After a code is sent, the button stays disabled.
        assertFalse(forget.findViewById(R.id.id_forgetpwd_btn_vcode).isEnabled());
        // The server records each code it sends, so the test can read the real code for this
        // number.
        String code = server.getData().lastCode(TestSupport.MOBILE);

        // Picks a value guaranteed to differ from the real code. Typing alone triggers the check,
        // with no button press, and the password fields stay hidden.
        type(forget, R.id.id_forgetpwd_et_vcode, code.equals("000000") ? "111111" : "000000");
        assertEquals("输入的验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, forget.findViewById(R.id.id_forgetpwd_layout_pwd).getVisibility());
        type(forget, R.id.id_forgetpwd_et_vcode, code);
        assertEquals(View.VISIBLE, forget.findViewById(R.id.id_forgetpwd_layout_pwd).getVisibility());

        // Each pair is submitted in turn. Only the toast of the last, mismatched pair is checked,
        // and none of the pairs may start another screen.
        String[][] refused = { { "ab1", "ab1" }, { "abcdefgh", "abcdefgh" }, { "newpass99", "newpass98" } };
        for (String[] p : refused) {
            type(forget, R.id.id_forgetpwd_et_pwd1, p[0]);
            type(forget, R.id.id_forgetpwd_et_pwd2, p[1]);
            forget.findViewById(R.id.id_forgetpwd_btn_submite).performClick();
        }
        assertEquals("两次输入的新密码不一致...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(forget).getNextStartedActivity());

        type(forget, R.id.id_forgetpwd_et_pwd2, "newpass99");
        type(forget, R.id.id_forgetpwd_et_pwd1, "newpass99");
        forget.findViewById(R.id.id_forgetpwd_btn_submite).performClick();
        TestSupport.waitFor("LoginActivity", () -> shadowOf(forget).peekNextStartedActivity() != null);
        Intent back = shadowOf(forget).getNextStartedActivity();
        // The login screen is opened with this action and the new password as an extra, and it
        // logs in without any typing, as the wait for MainActivity below shows.
        assertEquals("FORGETPASSWORD", back.getAction());
        assertEquals("newpass99", back.getStringExtra("Password"));

        LoginActivity login = open(LoginActivity.class, back);
        TestSupport.waitFor("MainActivity", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(101, MyApp.getInstance().getMySharedPreference().getUserID());
    }

    @Test
    public void aChangedPasswordLogsInAndTheOldOneIsRefused() throws Exception {
        TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        ChangePasswordActivity change = open(ChangePasswordActivity.class, new Intent());
        type(change, R.id.id_changepwd_txt_oldpwd, "wrong999");
        type(change, R.id.id_changepwd_txt_pwd1, "newpass99");
        type(change, R.id.id_changepwd_txt_pwd2, "newpass99");
        change.findViewById(R.id.id_changepwd_btn_submit).performClick();
        waitToast("修改密码失败，请检查原密码");
        type(change, R.id.id_changepwd_txt_oldpwd, TestSupport.PASSWORD);
        change.findViewById(R.id.id_changepwd_btn_submit).performClick();
        waitToast("密码修改成功");
        assertTrue(change.isFinishing());

        // Closes the connection and resets the singletons, so the next login screen runs without
        // the current connection and session.
        MyServerHandler.getInstance(MyApp.getInstance()).closeConnectServer();
        TestSupport.resetSingletons();
        final LoginActivity old = open(LoginActivity.class, new Intent());
        type(old, R.id.et_username, TestSupport.MOBILE);
        type(old, R.id.et_password, TestSupport.PASSWORD);
        // Clearing the recorded dialogs means only a dialog shown by this login attempt can
        // satisfy the wait.
        ShadowAlertDialog.reset();
        old.findViewById(R.id.btn_login).performClick();
        // A refused old password shows up as an alert dialog with this title rather than as a
        // toast.
        TestSupport.waitFor("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "登录提示".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertNull(shadowOf(old).getNextStartedActivity());
        // The refused login screen is taken down here and removed from the list, so tearDown does
        // not destroy it a second time.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        MyServerHandler.getInstance(MyApp.getInstance()).closeConnectServer();
        TestSupport.resetSingletons();
        // A successful login with the new password completes the check that the change took
        // effect.
        TestSupport.login(TestSupport.MOBILE, "newpass99");
    }

    @Test
    public void theMobileIsChangedAfterValidatingTheAccountAndTheAppLogsOut() throws Exception {
        TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        ValidateAccountActivity validate = open(ValidateAccountActivity.class, new Intent());
        type(validate, R.id.id_validateaccount_txt_pwd, "wrong999");
        // A wrong password must be refused with a toast before the right one is tried.
        validate.findViewById(R.id.id_validateaccount_btn_next).performClick();
        waitToast("密码错误，请重新输入");
        type(validate, R.id.id_validateaccount_txt_pwd, TestSupport.PASSWORD);
        validate.findViewById(R.id.id_validateaccount_btn_next).performClick();
        TestSupport.waitFor("ChangeMobileActivity", () -> shadowOf(validate).peekNextStartedActivity() != null);

        // The intent started by the validation screen is passed on unchanged to the mobile-change
        // screen.
        ChangeMobileActivity change = open(ChangeMobileActivity.class, shadowOf(validate).getNextStartedActivity());
        View getCode = change.findViewById(R.id.id_changemobile_btn_vcode);
        type(change, R.id.id_changemobile_txt_mobile, "13900000009");
        type(change, R.id.id_changemobile_txt_mobile2, "13900000009");
        getCode.performClick();
        waitToast("验证码已发送到您手机上，请注意查收短信内容...");
        // Entering the code that the server sent to the new number reveals the submit button.
        type(change, R.id.id_changemobile_txt_vcode, server.getData().lastCode("13900000009"));
        assertEquals(View.VISIBLE, change.findViewById(R.id.id_changemobile_btn_submit).getVisibility());
        ShadowAlertDialog.reset();
        change.findViewById(R.id.id_changemobile_btn_submit).performClick();
        // Success shows a dialog, and the server's stored mobile for teacher 101 is checked
        // straight after.
        TestSupport.waitFor("log in again", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("13900000009", me().mobile);

        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click queued before the test checks that the
        // screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(change.isFinishing());
        final MySharedPreference pref = MyApp.getInstance().getMySharedPreference();
        // Logging out completes later, so the test polls until the stored session key is cleared
        // and then expects user id 0.
        TestSupport.waitFor("logged out", () -> "".equals(pref.getSessionKey()));
        assertEquals(0, pref.getUserID());
    }

    @Test
    public void aRefusedCodeRequestLetsTheUserAskAgain() throws Exception {
        TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        ChangeMobileActivity change = open(ChangeMobileActivity.class, new Intent());
        View getCode = change.findViewById(R.id.id_changemobile_btn_vcode);
        type(change, R.id.id_changemobile_txt_mobile, "13800000002");   // another teacher's mobile
        type(change, R.id.id_changemobile_txt_mobile2, "13800000002");
        getCode.performClick();
        // After the server refuses the request, the code button must be enabled again so the user
        // can ask once more.
        waitToast("获取验证码失败，请重试...");
        assertTrue(getCode.isEnabled());
    }
}
