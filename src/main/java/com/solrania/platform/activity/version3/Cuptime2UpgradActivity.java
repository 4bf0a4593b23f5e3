/*
 * Screen that upgrades a Cuptime2 device's firmware over Bluetooth. On creation it reads the
 * device, its index and a download URL from the launching intent, and it starts a firmware
 * download when the URL is non-empty. The upgrade button shows a confirmation dialog when the
 * downloaded file exists and no DFU service is running, and shows a retry-download dialog when the
 * file is missing. Confirming starts DfuService with the device address, the serial and the
 * downloaded file path. While the activity is resumed, a local receiver turns the service's
 * progress and error broadcasts into progress bar updates; completion sets RESULT_OK and finishes
 * the activity.
 */
package com.solrania.platform.activity.version3;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrania.platform.R;
import com.solrania.platform.bluetooth.dfu.DfuService;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.util.CheckDeviceUtils;
import com.solrania.platform.util.DownloadFirmware;

import java.io.File;

public class Cuptime2UpgradActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "Cuptime2UpgradActivity";

    private ProgressBar mProgressBar;
    private TextView back, cup_name, progress_schedule;
    private Button hardUpdate;

    private String filePath;
    /**
     * Passed to DfuService as extras in startDfu. Within this class these three fields are only
     * ever set to null, by clearUI.
     */
    private Uri mFileStreamUri;
    private String mInitFilePath;
    private Uri mInitFileStreamUri;
    /**
     * Is -1 when the intent has no "currentNo" extra, and onUpload refuses to start DFU in that
     * case.
     */
    private int currentNo;
    /**
     * Deserialized from the "hard" extra. A null value also stops onUpload from starting DFU.
     */
    private Hardware currentDevice;
    /**
     * Firmware source. A download is requested in onCreate and again from the no-file dialog, each
     * time only when this is non-null and non-empty.
     */
    private String downloadUrl;
    /**
     * Built once in onCreate, before the click listeners are attached, because onClick shows them
     * without null checks.
     */
    private AlertDialog tipsDialog, noExistsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.version3_activity_cuptime2_upgrade);

        // Missing extras give -1 for "currentNo" and null for "hard" or "downUrl". These values
        // later disable the upload or the download.
        Intent intent = getIntent();
        currentDevice = (Hardware) intent.getSerializableExtra("hard");
        currentNo = intent.getIntExtra("currentNo", -1);
        downloadUrl = intent.getStringExtra("downUrl");
        cup_name = (TextView) findViewById(R.id.cup_name);
        hardUpdate = (Button) findViewById(R.id.upgrade);
        mProgressBar = (ProgressBar) findViewById(R.id.updateProgress);
        progress_schedule = (TextView) findViewById(R.id.progress_schedule);
        back = (TextView) findViewById(R.id.back);

        initDilalog();
        initNoExistsDilalog();

        cup_name.setText("Cuptime2");

        hardUpdate.setOnClickListener(this);

        back.setOnClickListener(this);

        // Starts fetching the firmware as soon as the screen opens, so the file may already be
        // present when the user taps upgrade. DownloadFirmware.checkFirmwareisExists makes that
        // decision later.
        if (downloadUrl != null && !downloadUrl.equals("")) {
            DownloadFirmware.downLoadFirmware(downloadUrl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // While DfuService is running the tap does nothing, so the screen cannot be closed
                // mid-transfer this way.
                if (!isDfuServiceRunning())
                    finish();
                break;
            case R.id.upgrade:
                // There are three outcomes. If the file is present and no DFU is running, the
                // confirmation dialog shows. If the file is present and DFU is running, nothing
                // happens. If there is no file, the dialog offering a new download shows.
                if (DownloadFirmware.checkFirmwareisExists()) {
                    if (!isDfuServiceRunning())
                        tipsDialog.show();
                } else
                    noExistsDialog.show();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // to redirect the action when user presses Back Key
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Returning true consumes the first Back press, so the default handler cannot finish
            // the activity during a transfer. Repeated key events and other keys fall through to
            // super.
            if (isDfuServiceRunning()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // We must user 'local' broadcast manager to listen to progress events from DfuService
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // the screen is paused are not reflected in the progress bar.
        manager.registerReceiver(mDfuUpdateReceiver, makeDfuUpdateIntentFilter());

    }

    @Override
    public void onPause() {
        super.onPause();
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(mDfuUpdateReceiver);
    }

    /**
     * Subscribes to progress, error and log actions. The receiver acts only on progress and error,
     * so log broadcasts arrive and are ignored.
     */
    private static IntentFilter makeDfuUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
        return intentFilter;
    }

    public String getSDPath() {

        File sdDir = null;

        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

        if (sdCardExist) {

            sdDir = Environment.getExternalStorageDirectory();// 获取根目录

        }

        final String path = sdDir.toString();

        return path;

    }

    /**
     * Scans the running services (Integer.MAX_VALUE lifts the list limit) and matches DfuService
     * by class name. onClick and onKeyDown use this check as the transfer-in-progress flag,
     * because the activity keeps no such state of its own.
     */
    private boolean isDfuServiceRunning() {
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE))
            if (DfuService.class.getName().equals(service.service.getClassName()))
                return true;
        return false;
    }

    /**
     * Broadcast receiver that will receive progress and error broadcasts from the DfuService
     */
    private final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // When extras are absent, the value defaults to 0 and the part and total default to 1.
            // A bare progress broadcast therefore reads as 0% of a single-part upload.
            if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
                final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
                final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
                updateProgressBar(progress, currentPart, totalParts, false);
            } else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
                // The error code comes in the same data extra. Passing error=true makes
                // updateProgressBar clear the upload state instead of drawing the code as a
                // percentage, unless the code matches one of the negative status cases.
                final int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                updateProgressBar(error, 0, 0, true);
                // Cancel the DFU notification after a short delay
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotifyMgr.cancel(283);
                    }
                }, 200);
            }
        }
    };

    /**
     * Updates the progress bar when a new status or progress information has been broadcast.
     * Negative values are status codes, other values are the progress in percent or, if error is
     * set, an error code.
     * 
     * @param progress
     *            the progress value or status/error code received from the DfuService
     * @param part
     *            the current part
     * @param total
     *            the total number of parts
     * @param error
     *            whether the value is an error code
     */
    private void updateProgressBar(final int progress, final int part, final int total,
            final boolean error) {
        // Values -1 to -5 are in-progress states: they switch the bar to indeterminate and only
        // print a message. -6 and -7 schedule completion or cancellation 200 ms later. Any other
        // value is either an error code or a percentage. Example: progress 42 with error false
        // sets the bar to 42 and the label to "42%".
        switch (progress) {
            case -1:
                mProgressBar.setIndeterminate(true);
                System.out.println(getString(R.string.dfu_status_connecting));
                break;
            case -2:
                mProgressBar.setIndeterminate(true);
                System.out.println(getString(R.string.dfu_status_starting));
                break;
            case -3:
                mProgressBar.setIndeterminate(true);
                System.out.println(getString(R.string.dfu_status_switching_to_dfu));
                break;
            case -4:
                mProgressBar.setIndeterminate(true);
                System.out.println(getString(R.string.dfu_status_validating));
                break;
            case -5:
                mProgressBar.setIndeterminate(true);
                System.out.println(getString(R.string.dfu_status_disconnecting));
                break;
            case -6:
                System.out.println(getString(R.string.dfu_status_completed));
                // After the delay, onTransferCompleted finishes the activity first. The bar and
                // label are then set to 100% on the finishing screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onTransferCompleted();

                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setProgress(100);
                        progress_schedule.setText(100 + "%");
                    }
                }, 200);
                break;
            case -7:
                System.out.println(getString(R.string.dfu_status_aborted));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onUploadCanceled();
                    }
                }, 200);
                break;
            default:
                mProgressBar.setIndeterminate(false);
                if (error) {
                    showErrorMessage(progress);
                } else {
                    mProgressBar.setProgress(progress);
                    progress_schedule.setText(progress + "%");
                }
                break;
        }
    }

    /**
     * Resets the URI and init-file fields that startDfu forwards, so a later upload is started
     * with them null.
     */
    private void clearUI(final boolean clearDevice) {
        mFileStreamUri = null;
        mInitFilePath = null;
        mInitFileStreamUri = null;
    }

    /**
     * Called when Upload has finished sucessfully
     */
    private void onTransferCompleted() {
        // Returns RESULT_OK to the caller before finishing. The toast is built from this activity
        // and shown after finish has been requested.
        clearUI(true);
        setResult(RESULT_OK);
        finish();
        Toast.makeText(this, getString(R.string.upgrade_complete), Toast.LENGTH_LONG).show();

    }

    /**
     * Called when Upload has been aborted
     */
    public void onUploadCanceled() {
        clearUI(false);
    }

    /**
     * Handles an upload error by clearing the upload state.
     * 
     * @param messageResId
     *            the error code
     */
    private void showErrorMessage(final int messageResId) {
        clearUI(false);
    }

    /**
     * onUpload event handler
     * <p/>
     * Called when the upgrade is confirmed. Starts uploading the firmware file to the current
     * device if one is set.
     */
    public void onUpload() {
        // Both the device and a valid index from the launching intent are required. Without them,
        // confirming the dialog does nothing.
        if (currentDevice != null && currentNo != -1)
            startDfu();
    }

    /**
     * Starts the file transfer. This method uses the {@link DfuService} to initialize the transfer in background service.
     */
    private void startDfu() {
        // Uses the path DownloadFirmware last stored. checkFirmwareisExists returned true for it
        // when the confirmation dialog was shown.
        filePath = DownloadFirmware.path;
        final Intent service = new Intent(this, DfuService.class);

        // CheckDeviceUtils derives the address and the serial from the stored Hardware record. The
        // serial is sent as the device name extra.
        final String address = CheckDeviceUtils.checkAddress(currentDevice);
        final String sn = CheckDeviceUtils.checkSn(currentDevice);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", address);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", sn);

        // Declares a zip package and passes file type 0 and keep-bond false as given. The URI and
        // init-file fields are forwarded as they stand.
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/zip");

        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 0);

        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", filePath);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI", mFileStreamUri);

        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_INIT_FILE_PATH", mInitFilePath);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_INIT_FILE_URI", mInitFileStreamUri);

        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_KEEP_BOND", false);

        // startService returns at once. The outcome arrives later through mDfuUpdateReceiver,
        // while the activity is resumed.
        startService(service);
    }

    /**
     * Confirm calls onUpload. The cancel listener is empty because AlertDialog dismisses itself
     * after any button.
     */
    public void initDilalog() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(getString(R.string.prompt));
        build.setMessage(getString(R.string.dfu_tips));
        build.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onUpload();
            }
        });
        build.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        tipsDialog = build.create();
    }

    /**
     * The only button retries the download from downloadUrl. The user must tap upgrade again once
     * the file has arrived.
     */
    public void initNoExistsDilalog() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(getString(R.string.prompt));
        build.setMessage(getString(R.string.no_exists_file));
        build.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (downloadUrl != null && !downloadUrl.equals("")) {
                    DownloadFirmware.downLoadFirmware(downloadUrl);
                }
            }
        });
        noExistsDialog = build.create();
    }

    @Override
    protected void onDestroy() {
        // Closes the inherited Bluetooth link before the base teardown runs.
        this.bluetoothClose();
        super.onDestroy();
    }
}
