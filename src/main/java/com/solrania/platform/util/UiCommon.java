/*
 * Static helpers that activities use to show short toasts, open or close the soft keyboard, hide a
 * view, copy text and check user input. Each check method both decides and tells the user: a
 * failing check shows its own toast before returning false or "", so callers only branch on the
 * result. PHONE is shared by checkPhone and checkAccount.
 */
package com.solrania.platform.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.solrania.platform.R;

import java.util.regex.Pattern;

/**
 * Common UI helpers: toasts, soft keyboard, clipboard and input checks
 */
public class UiCommon {

	/**
	 * Mainland mobile number: 11 digits starting with 1
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/**
	 * Short toast
	 */
	public static void theToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Focuses the edit text and shows the soft keyboard when the window
	 * appears. Called while the activity is being created.
	 */
	public static void openKeyboard(Activity activity, EditText editText) {
		// Focus is requested first, so the visible soft-input state, applied when the window
		// shows, opens the keyboard for this field.
		editText.requestFocus();
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Hides the soft keyboard of the activity's window
	 */
	public static void closeKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's token stands for the whole window, so the keyboard is hidden whichever
		// field has focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
				.getWindowToken(), 0);
	}

	/**
	 * Hides the view (GONE)
	 */
	public static void hideView(Context context, View view) {
		view.setVisibility(View.GONE);
	}

	/**
	 * Copies the text to the clipboard
	 */
	public static void copy(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip label is null; only the text goes onto the clipboard.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * Phone number check; on failure shows photo_lenght (not 11 characters)
	 * or photo_invalid_format
	 */
	public static boolean checkPhone(Context context, String phone) {
		// Length is checked before the pattern so that a wrong length gets its own message:
		// "1380013800" (10 digits) shows photo_lenght, while "23800138000" passes the length check
		// but fails on its leading 2.
		if (phone.length() != 11) {
			theToast(context, context.getString(R.string.photo_lenght));
			return false;
		}
		if (!PHONE.matcher(phone).matches()) {
			theToast(context, context.getString(R.string.photo_invalid_format));
			return false;
		}
		return true;
	}

	/**
	 * E-mail check; on failure shows email_invalid_format
	 */
	public static boolean checkEmail(Context context, String email) {
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			theToast(context, context.getString(R.string.email_invalid_format));
			return false;
		}
		return true;
	}

	/**
	 * Password check: at least 6 characters, otherwise shows
	 * password_length_is_at_least_6
	 */
	public static boolean checkPwd(Context context, String pwd) {
		// Only length is checked, so "abcdef" passes and "abc12" fails.
		if (pwd.length() < 6) {
			theToast(context,
					context.getString(R.string.password_length_is_at_least_6));
			return false;
		}
		return true;
	}

	/**
	 * Account type, used as the way the verification code is sent: "email"
	 * for an e-mail address, "sms" for a phone number, otherwise "" after
	 * showing invalid_format_of_account
	 */
	public static String checkAccount(Context context, String account) {
		// The e-mail pattern is tested first. An account that matches neither pattern gets the
		// toast, and callers treat "" as a signal to stop.
		if (Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
			return "email";
		}
		if (PHONE.matcher(account).matches()) {
			return "sms";
		}
		theToast(context, context.getString(R.string.invalid_format_of_account));
		return "";
	}
}
