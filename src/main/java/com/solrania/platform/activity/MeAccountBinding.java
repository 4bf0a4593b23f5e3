/*
 * Binds or unbinds Samsung Health from one button. Binding calls helper.connect(), whose callback
 * either asks for permission through helper.bind or reports the connection error; the permission
 * callback then stores the flag and refreshes the labels. Unbinding only clears the flag and
 * disconnects. showState always reads the stored flag, so the screen shows what was saved rather
 * than the live connection.
 */
package com.solrania.platform.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.SamSungHealthHelper;
import com.solrania.platform.util.UiCommon;

import java.util.Map;

/**
 * 账号绑定：Samsung Health
 * <p>
 * Binding connects to Samsung Health and asks for the water-intake write permission; once it is
 * granted the preference "AccountBindingSamSung" is 1, which makes WaterHttp.uploadWater also send
 * the water records to Samsung Health. Unbinding sets it back to 0 and disconnects.
 */
public class MeAccountBinding extends BaseActivity implements View.OnClickListener {

	/**
	 * Outcome of SamSungHealthHelper's connection attempt.
	 */
	public interface ConnectSamSungErro {
		void connectSuccess();

		void connectErro(HealthConnectionErrorResult error);
	}

	/** Preference key read by WaterHttp: 1 = bound, 0 = not bound */
	private static final String ACCOUNT_BINDING_SAMSUNG = "AccountBindingSamSung";

	private TextView back;
	private TextView titleView;
	private TextView activity_account_binding_text_samsung;
	private Button activity_account_binding_bt_samsung;
	private SamSungHealthHelper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiay_account_binding);
		back = (TextView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.main_title);
		activity_account_binding_text_samsung = (TextView) findViewById(R.id.activity_account_binding_text_samsung);
		activity_account_binding_bt_samsung = (Button) findViewById(R.id.activity_account_binding_bt_samsung);
		back.setOnClickListener(this);
		activity_account_binding_bt_samsung.setOnClickListener(this);
		titleView.setText(getString(R.string.Account_binding));
		// connectSamSungErro is a field initialised before onCreate runs, so the helper never
		// receives a null listener.
		helper = new SamSungHealthHelper(this, connectSamSungErro);
		showState();
	}

	/**
	 * Any stored value other than 1, including a missing key read as 0, counts as not bound.
	 */
	private boolean isBound() {
		return CtUtils.getInteger(this, ACCOUNT_BINDING_SAMSUNG, 0) == 1;
	}

	private void showState() {
		if (isBound()) {
			activity_account_binding_text_samsung.setText(getString(R.string.account_bound));
			activity_account_binding_bt_samsung.setText(getString(R.string.account_unbind));
		} else {
			activity_account_binding_text_samsung.setText(getString(R.string.Not_binding));
			activity_account_binding_bt_samsung.setText(getString(R.string.account_bind));
		}
	}

	/**
	 * helper is read only when the callback runs, after onCreate has assigned it.
	 */
	private final ConnectSamSungErro connectSamSungErro = new ConnectSamSungErro() {
		@Override
		public void connectSuccess() {
			// Connected: ask the user for the write permission
			helper.bind(permissionListener);
		}

		@Override
		public void connectErro(HealthConnectionErrorResult error) {
			// e.g. Samsung Health not installed, too old or disabled: the SDK can lead the user
			// to fix it
			if (error.hasResolution()) {
				UiCommon.theToast(MeAccountBinding.this, getString(R.string.samsung_connect_error1));
				error.resolve(MeAccountBinding.this);
			} else {
				UiCommon.theToast(MeAccountBinding.this, getString(R.string.samsung_connect_error2));
			}
		}
	};

	/**
	 * Binding counts only when every requested permission is granted; a single false in the map
	 * leaves the flag unchanged.
	 */
	private final HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> permissionListener =
			new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {
		@Override
		public void onResult(HealthPermissionManager.PermissionResult result) {
			Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = result.getResultMap();
			if (resultMap.containsValue(Boolean.FALSE)) {
				UiCommon.theToast(MeAccountBinding.this, getString(R.string.samsung_permission_denied));
			} else {
				CtUtils.saveInteger(MeAccountBinding.this, ACCOUNT_BINDING_SAMSUNG, 1);
				UiCommon.theToast(MeAccountBinding.this, getString(R.string.binding_success));
			}
			// Runs for both outcomes; after a denial it shows the unchanged not-bound labels.
			showState();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.activity_account_binding_bt_samsung:
			// The stored flag, not the connection state, decides what the button does, so a bound
			// user can unbind even while disconnected.
			if (isBound()) {
				CtUtils.saveInteger(this, ACCOUNT_BINDING_SAMSUNG, 0);
				helper.disconnect();
				showState();
			} else {
				// The flag is not set here; it is saved only in permissionListener once permission
				// is granted, so a failed connection leaves the user unbound.
				UiCommon.theToast(this, getString(R.string.is_binding));
				helper.connect();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Disconnects whenever the screen closes, bound or not, before the base class is torn
		// down.
		helper.disconnect();
		super.onDestroy();
	}
}
