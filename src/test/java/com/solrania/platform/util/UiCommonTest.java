/*
 * Runs UiCommon's account input checks on valid and invalid input. Each failing check must show a
 * toast, read back through ShadowToast. Only the latest toast is read, so each message assertion
 * must come right after its own failing call.
 */
package com.solrania.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrania.platform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account input rules that registering, logging in and resetting a password rest on. */
@RunWith(RobolectricTestRunner.class)
public class UiCommonTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void phoneNeedsElevenDigitsStartingWithOne() {
		// Eleven digits starting with 1 pass, while ten digits fail with the length message.
		assertTrue(UiCommon.checkPhone(context, "13812345678"));
		assertFalse(UiCommon.checkPhone(context, "1381234567"));
		assertEquals(context.getString(R.string.photo_lenght), ShadowToast.getTextOfLatestToast());
		// Eleven digits starting with 2 fail with the format message instead, so length and first
		// digit are checked apart.
		assertFalse(UiCommon.checkPhone(context, "23812345678"));
		assertEquals(context.getString(R.string.photo_invalid_format), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emailAndPasswordRules() {
		assertTrue(UiCommon.checkEmail(context, "ann@example.com"));
		assertFalse(UiCommon.checkEmail(context, "ann@"));
		assertEquals(context.getString(R.string.email_invalid_format), ShadowToast.getTextOfLatestToast());
		// Six characters is the least that passes, and five fails.
		assertTrue(UiCommon.checkPwd(context, "123456"));
		assertFalse(UiCommon.checkPwd(context, "12345"));
		assertEquals(context.getString(R.string.password_length_is_at_least_6), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountKindChoosesHowTheCodeIsSent() {
		// checkAccount returns "email" or "sms" by the kind of account; for text that is neither
		// it returns the empty string and shows a toast.
		assertEquals("email", UiCommon.checkAccount(context, "ann@example.com"));
		assertEquals("sms", UiCommon.checkAccount(context, "13812345678"));
		assertEquals("", UiCommon.checkAccount(context, "ann"));
		assertEquals(context.getString(R.string.invalid_format_of_account), ShadowToast.getTextOfLatestToast());
	}
}
