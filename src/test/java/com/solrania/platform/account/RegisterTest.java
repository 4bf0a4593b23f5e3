/*
 * Covers both ways to register. By e-mail, the profile name is read back from the server's login
 * reply, and a second registration with the same address is refused with a toast and opens
 * nothing. By phone, under a Chinese locale where the phone form is shown, the test requests a
 * texted code and reads it from the server. It is refused with a wrong code, then registers with
 * the right one, names the profile and logs in with the phone number as the account.
 */
package com.solrania.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.solrania.platform.R;
import com.solrania.platform.Replies;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.PreLogin;
import com.solrania.platform.activity.PreRegister;
import com.solrania.platform.activity.SetUserInfo;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.MD5;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J3: register by e-mail or by phone with the texted code, then the profile. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void emailRegistrationKeepsTheProfileAndATakenAddressIsRefused() throws Exception {
		String email = AccountFlow.newEmail();
		AccountFlow.registerByEmail(email, "secret1", "Cy");
		// The login call sends the MD5 of the password, matching what the app sends.
		JSONObject profile = new JSONObject(AccountFlow.post("users/login", "uaccount", email, "upwd", MD5.getMD5("secret1")));
		assertEquals("Cy", profile.getString("uname"));

		PreRegister again = AccountFlow.start(PreRegister.class);
		AccountFlow.type(again, R.id.register_edittext_emails, email);
		AccountFlow.type(again, R.id.register_edittext_emails_pwd, "secret9");
		AccountFlow.click(again, R.id.register_bt_next);
		AccountFlow.toast(R.string.existing_account);
		// Nothing may be waiting in the started-activity queue after the refusal.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void phoneRegistrationNeedsTheTextedCode() throws Exception {
		// "139" plus the low eight digits of nanoTime, zero-padded, gives eleven digits; for
		// example, a remainder of 4567 gives 13900004567.
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		PreLogin login = AccountFlow.start(PreLogin.class);
		AccountFlow.click(login, R.id.login_bt_register);
		PreRegister register = AccountFlow.next(PreRegister.class);
		assertEquals(View.VISIBLE, register.findViewById(R.id.register_layout_phone).getVisibility());
		AccountFlow.type(register, R.id.register_edittext_photo, phone);
		// Watching starts before the click, so the wait counts only replies that follow it.
		Replies replies = Replies.watch();
		AccountFlow.click(register, R.id.register_bt_getcode);
		TestHost.waitUntil(() -> replies.got(128));
		String code = TestHost.server().lastCode(phone);

		AccountFlow.type(register, R.id.register_edittext_photo_pwd, "secret1");
		// Never the real code: a real code ending in 0 gets a guess ending in 1, and any other
		// real code gets 000000.
		AccountFlow.type(register, R.id.register_edittext_photo_code, code.endsWith("0") ? "000001" : "000000");
		AccountFlow.click(register, R.id.register_bt_next);
		AccountFlow.toast(R.string.photo_code_error);

		AccountFlow.type(register, R.id.register_edittext_photo_code, code);
		AccountFlow.click(register, R.id.register_bt_next);
		AccountFlow.fillProfile(AccountFlow.next(SetUserInfo.class), "Dan");
		TestHost.waitUntil(register::isFinishing);

		MainActivity main = AccountFlow.logIn(phone, "secret1");
		// The stored user's account is the phone number itself.
		assertEquals(phone, User.getUserInfo(main).uaccount);
	}
}
