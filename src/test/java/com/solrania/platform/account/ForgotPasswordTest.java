/*
 * Registers a fresh e-mail account, then goes from the login screen's help page to the
 * forgotten-password screen. There it asks the server for a code and reads the code the server
 * issued. A wrong code must be refused with a toast, while the right one opens the change-password
 * screen for that account. After the change, the server rejects the old password and the new one
 * logs in.
 */
package com.solrania.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solrania.platform.R;
import com.solrania.platform.Replies;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.PreChangePassword;
import com.solrania.platform.activity.PreForgetPassword;
import com.solrania.platform.activity.PreLogin;
import com.solrania.platform.activity.version3.LoginErroAcitivity;
import com.solrania.platform.util.MD5;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4: reset a forgotten password with a code sent to the account. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void resetWithTheSentCodeThenTheNewPasswordLogsIn() throws Exception {
		String email = AccountFlow.newEmail();
		AccountFlow.registerByEmail(email, "secret1", "Di");
		PreLogin login = AccountFlow.start(PreLogin.class);
		AccountFlow.click(login, R.id.login_forget_pwd);
		LoginErroAcitivity help = AccountFlow.next(LoginErroAcitivity.class);
		AccountFlow.click(help, R.id.forget_password);
		PreForgetPassword forget = AccountFlow.next(PreForgetPassword.class);
		AccountFlow.type(forget, R.id.forget_edittext_account, email);
		// Watching starts before the click, so only replies to the code request count toward the
		// wait below.
		Replies replies = Replies.watch();
		AccountFlow.click(forget, R.id.forget_bt_getcode);
		TestHost.waitUntil(() -> replies.got(24));
		// The code the server recorded for this account, read directly so the test needs no
		// mailbox.
		String code = TestHost.server().lastCode(email);

		// Always differs from the real code: a real code ending in 0 gets a guess ending in 1; any
		// other real code gets 000000, which ends in 0 and so cannot match.
		AccountFlow.type(forget, R.id.forget_edittext_code, code.endsWith("0") ? "000001" : "000000");
		AccountFlow.click(forget, R.id.forget_bt_next);
		AccountFlow.toast(R.string.account_or_verification_code_error);

		AccountFlow.type(forget, R.id.forget_edittext_code, code);
		AccountFlow.click(forget, R.id.forget_bt_next);
		// The forget screen must pass the account on to the change screen; this is checked on the
		// intent before the screen is built.
		Intent changeIntent = AccountFlow.started(PreChangePassword.class);
		assertEquals(email, changeIntent.getStringExtra("account"));
		PreChangePassword change = AccountFlow.start(PreChangePassword.class, changeIntent);
		AccountFlow.type(change, R.id.modify_edittext_pwd, "newpass1");
		AccountFlow.type(change, R.id.modify_edittext_enter_pwd, "newpass1");
		AccountFlow.click(change, R.id.modify_bt_enter);
		AccountFlow.toast(R.string.modify_the_success);
		assertTrue(change.isFinishing());
		assertTrue(forget.isFinishing());

		// The login call sends the MD5 of the password, as the app does, so the old password is
		// hashed the same way.
		JSONObject old = new JSONObject(AccountFlow.post("users/login", "uaccount", email, "upwd", MD5.getMD5("secret1")));
		assertTrue(old.has("err_code"));
		// Completes only if the app reaches MainActivity, so the test fails if the new password is
		// refused.
		AccountFlow.logIn(email, "newpass1");
	}
}
