/*
 * Covers the password and device flows reached from the login screen: changing a default password,
 * binding a new device and resetting a forgotten one, plus the refusals along the way. SMS codes
 * are read from the backend replacement's state with smsCode, and the passwords the backend stores
 * are compared as State.md5 hashes.
 */
package com.norvonix.primary.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ActivityForgetPwd2Activity;
import com.norvonix.primary.activity.ActivityForgetPwdActivity;
import com.norvonix.primary.activity.FirstEditPswActivity;
import com.norvonix.primary.activity.GetVerificationCodeActivity;
import com.norvonix.primary.activity.Login;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Test
    public void aDefaultPasswordMustBeChangedWithTheSmsCode() {
        Login login = AppTestSupport.openLogin();
        AppTestSupport.type(login, R.id.login_user_edit, "13900000005");
        // Signing in with 000005 brings up the default-password dialog, whose positive button
        // opens the change screen.
        AppTestSupport.type(login, R.id.login_passwd_edit, "000005");
        AppTestSupport.click(login, R.id.login_login_btn);
        // The wait tests for the support AlertDialog class, so the cast on the next line cannot
        // fail.
        AppTestSupport.waitUntil("weak password dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FirstEditPswActivity edit = AppTestSupport.follow(login, FirstEditPswActivity.class);
        AppTestSupport.click(edit, R.id.get_validate);
        Steps.toast("验证码已发至号码13900000005,请注意查收");
        AppTestSupport.type(edit, R.id.text_edit_code, Steps.state().smsCode("13900000005"));
        AppTestSupport.type(edit, R.id.text_edit_new, "Xyz98765");
        AppTestSupport.type(edit, R.id.text_edit_renew, "Xyz98765");
        AppTestSupport.click(edit, R.id.next);
        AppTestSupport.follow(edit, MainActivity.class);
        // The backend keeps only the hash, while the device keeps the new password itself for
        // later sign-ins.
        assertEquals(State.md5("Xyz98765"), Steps.password("13900000005"));
        assertEquals("Xyz98765", ShareUtil.getInstance().getString("password"));
    }

    @Test
    public void anUnboundDeviceIsBoundWithTheCodeSentToTheFirstGuardian() {
        Login login = AppTestSupport.openLogin();
        AppTestSupport.type(login, R.id.login_user_edit, "13900000006");
        AppTestSupport.type(login, R.id.login_passwd_edit, "Abc12345");
        AppTestSupport.click(login, R.id.login_login_btn);
        // A correct password on an unbound device opens the binding screen instead of the main
        // screen.
        GetVerificationCodeActivity bind = AppTestSupport.follow(login, GetVerificationCodeActivity.class);
        AppTestSupport.click(bind, R.id.get_validate);
        Steps.toast("验证码已发至第一监护人(13900000005),请注意查收");
        // Prefixing x gives a code that is sure to differ from the one sent, so this first try
        // fails.
        AppTestSupport.type(bind, R.id.text_edit_code, "x" + Steps.state().smsCode("13900000006"));
        AppTestSupport.click(bind, R.id.next);
        Steps.toast("验证失败");
        AppTestSupport.type(bind, R.id.text_edit_code, Steps.state().smsCode("13900000006"));
        AppTestSupport.click(bind, R.id.next);
        AppTestSupport.follow(bind, MainActivity.class);
        assertEquals("绑定设备成功", AppTestSupport.lastToast());
        // Binding adds exactly one device to the account, and the saved appType is 3 afterwards.
        assertEquals(1, Steps.state().account("13900000006").getAsJsonArray("devices").size());
        assertEquals(3, ShareUtil.getInstance().getInt("appType"));
    }

    @Test
    public void forgottenPasswordIsResetByCode() {
        Login login = AppTestSupport.openLogin();
        AppTestSupport.click(login, R.id.forget_passwd);
        ActivityForgetPwdActivity forget = AppTestSupport.follow(login, ActivityForgetPwdActivity.class);
        // On this screen text_edit_new holds the account number, not a password.
        AppTestSupport.type(forget, R.id.text_edit_new, "13800000002");
        AppTestSupport.click(forget, R.id.get_validate);
        Steps.toast("验证码已发送，请注意查收");
        AppTestSupport.type(forget, R.id.text_edit_code, Steps.state().smsCode("13800000002"));
        AppTestSupport.type(forget, R.id.text_edit_new_psd, "New54321");
        AppTestSupport.type(forget, R.id.text_edit_new_psd_agent, "Other999");
        AppTestSupport.click(forget, R.id.next);
        // Mismatched entries are refused on the device with a toast; the second try below matches.
        assertEquals("两次输入的密码不一致", AppTestSupport.lastToast());
        AppTestSupport.type(forget, R.id.text_edit_new_psd_agent, "New54321");
        AppTestSupport.click(forget, R.id.next);
        Steps.toast("密码修改成功");
        assertTrue(forget.isFinishing());
        assertEquals(State.md5("New54321"), Steps.password("13800000002"));
    }

    /**
     * An unknown account gets no code, and a wrong code for a known account leaves the stored hash
     * at that of Abc12345.
     */
    @Test
    public void forgetStepsRefuseUnknownAccountsAndWrongCodes() {
        Login login = AppTestSupport.openLogin();
        AppTestSupport.click(login, R.id.forget_passwd);
        ActivityForgetPwdActivity forget = AppTestSupport.follow(login, ActivityForgetPwdActivity.class);
        AppTestSupport.type(forget, R.id.text_edit_new, "13700000000");
        AppTestSupport.click(forget, R.id.get_validate);
        Steps.toast("账号不存在！");
        AppTestSupport.type(forget, R.id.text_edit_new, "13800000001");
        AppTestSupport.click(forget, R.id.get_validate);
        Steps.toast("验证码已发送，请注意查收");
        AppTestSupport.type(forget, R.id.text_edit_code, "x" + Steps.state().smsCode("13800000001"));
        AppTestSupport.type(forget, R.id.text_edit_new_psd, "New54321");
        AppTestSupport.type(forget, R.id.text_edit_new_psd_agent, "New54321");
        AppTestSupport.click(forget, R.id.next);
        Steps.toast("验证失败");
        assertEquals(State.md5("Abc12345"), Steps.password("13800000001"));
    }

    /**
     * The second step is opened straight from an Intent with the account extra. Until a code for
     * that account is verified on the backend, saving is refused and the hash stays as it was.
     */
    @Test
    public void secondStepSetsTheNewPasswordOnlyAfterTheCodeWasVerified() throws Exception {
        // The backend is set up directly, as no login screen is opened in this test.
        AppTestSupport.backend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityForgetPwd2Activity.class).putExtra("account", "13800000003");
        ActivityForgetPwd2Activity step = Robolectric.buildActivity(ActivityForgetPwd2Activity.class, intent).setup().get();
        assertEquals("13800000003", ((android.widget.TextView) step.findViewById(R.id.text_accountno)).getText().toString());
        AppTestSupport.type(step, R.id.text_edit_new, "Qw1234");
        AppTestSupport.type(step, R.id.text_edit_renew, "Qw1234");
        AppTestSupport.click(step, R.id.changepwd_btn_modify);
        // The refusal shows as the network-error toast.
        Steps.toast("网络错误，请检查网络连接");
        assertEquals(State.md5("Abc12345"), Steps.password("13800000003"));

        // Requests and verifies a code over HTTP as another device would, with the verify call
        // carrying the code read from state. After that, the same tap succeeds, finishes the
        // screen and stores the hash of Qw1234.
        Steps.get("phone/getvalidate_code.do?account_no=13800000003");
        Steps.get("phone/validate_pwdcode.do?account_no=13800000003&validate_code=" + Steps.state().smsCode("13800000003"));
        AppTestSupport.click(step, R.id.changepwd_btn_modify);
        Steps.toast("密码修改成功");
        assertTrue(step.isFinishing());
        assertEquals(State.md5("Qw1234"), Steps.password("13800000003"));
    }
}
