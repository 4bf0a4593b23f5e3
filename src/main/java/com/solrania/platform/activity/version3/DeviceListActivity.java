/*
 * Lists the user's saved hardware from the local database and lets the user open a device's
 * settings over Bluetooth or unbind it through the server. The list refreshes when a "removeHere"
 * local broadcast arrives. Opening settings stores the chosen device, closes any Bluetooth link,
 * starts a timeout and connects. When the connect-success message comes back through onReceive,
 * Here devices go to HereSet and Cuptime2 or Seed devices go to Cuptime2SettingActivity. Unbinding
 * shows a confirm dialog and calls HardHttp.removeDevice; the reply in onSuccess then removes the
 * device locally. currentDevice links each click to its later callback, so a second click before
 * the callback replaces the target.
 */
package com.solrania.platform.activity.version3;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.HereSet;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.version3.listener.DeviceBtClickListener;
import com.solrania.platform.adapter.version3.WeightDeviceAdapter;
import com.solrania.platform.bluetooth.BluetoothCmdRed;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.water.FilterDao;
import com.solrania.platform.dialog.DeviceErrorDialog;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.drink.Seed;
import com.solrania.platform.entity.drink.Tita;
import com.solrania.platform.httprequest.HardHttp;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.util.CheckDeviceUtils;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.DownloadSeedStyleUtils;
import com.solrania.platform.util.TimeOutUtil;
import com.solrania.platform.util.UiCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListActivity extends BaseActivity implements DeviceBtClickListener,
        MainActivity.ReceiveListener, HttpOpt.RequestListener {

    private TextView titleView, back;
    private User user;
    private LinearLayout set_hardware_remind;

    private ListView listView;
    /**
     * Backing list handed to WeightDeviceAdapter. setData refills it in place, and updateList
     * removes entries from it.
     */
    private List<Hardware> devices;
    private WeightDeviceAdapter weightDeviceAdapter;
    /**
     * The device from the latest settings or unbind click. onReceive and onSuccess read it later.
     */
    private Hardware currentDevice;
    private int type;
    private TimeOutUtil timeOut;
    /**
     * Set to true when a connection hands off to a settings screen. onStart sets it back to false.
     */
    private boolean donotCloseBle = false;
    public Map<String, Seed> seedStyle;
    /**
     * Maps a Tita hardware name to the display name in the saved filter record. getDeviceNames
     * fills it, and entries persist across setData calls.
     */
    HashMap<String, String> titaNames = new HashMap<String, String>();
    private DeviceErrorDialog deviceErrorDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy, so "removeHere" refreshes also happen
     * while the activity is stopped.
     */
    private BroadcastReceiver drinkReceiver;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version3_activity_device_list);
        // The uid of this user record keys every DAO query and removal below.
        user = User.getUserInfo(this, "");
        devices = new ArrayList<Hardware>();
        seedStyle = DownloadSeedStyleUtils.getSeedStyle(this);
        timeOut = new TimeOutUtil(this);
        // initView must run before setData, because setData uses listView and set_hardware_remind.
        initView();
        setData();
        deviceErrorDialog = new DeviceErrorDialog(this);
        // 移除Here设备后刷新列表
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("removeHere");
        drinkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setData();
            }
        };
        localBroadcastManager.registerReceiver(drinkReceiver, intentFilter);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        donotCloseBle = false;
        // Registers this activity with HttpOpt each time it starts. onSuccess handles the unbind
        // reply.
        HttpOpt.setUserListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.main_title);
        listView = (ListView) findViewById(R.id.deviceList);
        set_hardware_remind = (LinearLayout) findViewById(R.id.set_hardware_remind);
        titleView.setText(R.string.set_text_hardware);
        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Rebuilds the whole view. It reloads every device for the user, refreshes the Tita display
     * names, and creates a new adapter instead of notifying the old one.
     */
    private void setData() {
        devices.clear();
        devices.addAll(HardwareDao.queryHardwareInfo(this, user.uid, "AllDevice"));
        Tita circleTita = FilterDao.findFilter(this, user.uid);
        getDeviceNames(circleTita);
        weightDeviceAdapter = new WeightDeviceAdapter(user.uid, this, devices, this);
        weightDeviceAdapter.setTitaNames(titaNames);
        listView.setAdapter(weightDeviceAdapter);
        displayNoDevice();
    }

    /**
     * Compares each parsed Tita entry, ignoring case, with the checked serial of every Tita-type
     * device. For example, entry sn "AB12" matches a device whose serial is "ab12", which stores
     * hardware.name -> tita.deviceName. A null record or an empty array adds nothing. A parse
     * failure is printed and keeps the names found so far.
     */
    private void getDeviceNames(Tita circleTita) {
        try {
            if (circleTita != null) {
                JSONArray jsonArray = new JSONArray(circleTita.json);
                if (jsonArray.length() > 0) {
                    List<Tita> titaList = circleTita.parseTita(jsonArray);
                    for (Tita tita : titaList) {
                        for (Hardware hardware : devices) {
                            if (hardware.type.equalsIgnoreCase("Tita")) {
                                String sn = CheckDeviceUtils.checkSn(hardware);
                                if(tita.sn.equalsIgnoreCase(sn)){
                                    titaNames.put(hardware.name, tita.deviceName);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between the empty-state reminder and the list. It runs after each reload and after
     * each removal.
     */
    private void displayNoDevice() {
        if (devices.size() == 0) {
            set_hardware_remind.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            set_hardware_remind.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clickSetting(Hardware hardware) {
        currentDevice = hardware;
        bluetoothClose();
        String name = currentDevice.name;
        String address = currentDevice.address;
        // A device counts as malformed when neither its name nor its address contains a colon. For
        // example, name "ABC" with address "123" only shows the error dialog, and no connection is
        // attempted.
        if (name.indexOf(":")==-1 && address.indexOf(":")==-1) {
            deviceErrorDialog.show();
        } else {
            // Normalises the address and the serial before connecting. This overwrites the fields
            // of the same object held in devices.
            currentDevice.address = CheckDeviceUtils.checkAddress(name, address);
            currentDevice.name = CheckDeviceUtils.checkSn(name, address);
            HttpOpt.dialogShow(this);
            // The timeout starts before connecting. Only onReceive removes it, on connect success.
            timeOut.bleTimeOut();
            bleConnection(currentDevice.address, currentDevice.type);
        }
    }

    @Override
    public void clickUnbind(Hardware hardware) {
        currentDevice = hardware;
        dialogLogOut();
    }

    /**
     * bt1 only cancels. bt2 closes the dialog, shows the progress dialog and sends the removal
     * request for currentDevice. The reply reaches onSuccess with id BINDS_REMOVE_HARD.
     */
    public void dialogLogOut() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_del_hardware, null);

        Button bt1 = (Button) view.findViewById(R.id.dialog_userinfo_bt1);
        Button bt2 = (Button) view.findViewById(R.id.dialog_userinfo_bt2);

        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
                HttpOpt.dialogShow(DeviceListActivity.this);
                HardHttp.removeDevice(DeviceListActivity.this, user, currentDevice);
            }
        });

        dialog.setContentView(view);
        dialog.show();

    }

    @Override
    public void onReceive(int what, Packet packet) {
        super.onReceive(what, packet);
        // Only the connect-success message is handled. For device types other than Here, Cuptime2
        // or Seed, nothing is started, but the timeout and the progress dialog are still cleared.
        if (what == BluetoothCmdRed.MSG_CONNECT_SUCCAAD.getValue()) {
            if (currentDevice != null) {
                if (currentDevice.type.equalsIgnoreCase("here")) {
                    donotCloseBle = true;
                    Intent intent = new Intent(this, HereSet.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    String cAddress = CheckDeviceUtils.checkAddress(currentDevice);
                    bundle.putString("address", cAddress);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                } else if (currentDevice.type.equalsIgnoreCase("Cuptime2")
                        || currentDevice.type.equalsIgnoreCase("Seed")) {
                    donotCloseBle = true;
                    Intent intent = new Intent(this, Cuptime2SettingActivity.class);
                    intent.putExtra("hard", currentDevice);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            timeOut.removeTimeOut();
            HttpOpt.dialogCancel();
        }
    }

    @Override
    public void onSuccess(JSONArray result, int id) {
        super.onSuccess(result, id);
    }

    @Override
    public void onSuccess(JSONObject result, int id) {
        super.onSuccess(result, id);
        switch (id) {
            case HttpOpt.BINDS_REMOVE_HARD:
                // 解绑设备
                try {
                    // Clears the stored "oderList" string on every unbind reply, before the
                    // message is read.
                    CtUtils.saveString(this, "oderList", "");
                    String msg = result.getString("msg");
                    HttpOpt.dialogCancel();
                    // Only the exact "remove-follow-sucess" message triggers the Tita broadcast or
                    // the success toast. updateList runs after any reply whose msg parses, so the
                    // device is deleted locally in either case.
                    if (msg.equals("remove-follow-sucess")) {
                        if (currentDevice.type.equalsIgnoreCase("Tita")) {
                            Intent intent = new Intent("device_update");
                            intent.putExtra("isUnbingTita", false);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        } else {
                            UiCommon.theToast(this, getString(R.string.delete_the_success));
                        }
                    }
                    updateList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Deletes currentDevice from the database and removes it from devices by equals. The existing
     * adapter shares that list, so notifying it redraws the rows.
     */
    public void updateList() {
        HardwareDao.delAHardware(this, currentDevice, user.uid);
        devices.remove(currentDevice);
        weightDeviceAdapter.notifyDataSetChanged();
        displayNoDevice();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and closes Bluetooth before the base
        // teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(drinkReceiver);
        this.bluetoothClose();
        super.onDestroy();
    }

}
