/*
 * Shows a day's water total from WaterDao and syncs drink records from a bound cup over Bluetooth
 * through the host Main activity. A tap on the action area starts the animation and posts a
 * 25-second timeout. It then connects to the known address, or scans when none is known. Main
 * passes Bluetooth events to bleRecevicer, which runs the sync in order: request records on
 * connect, save them when the read ends, ask the cup to delete them, then close Bluetooth on
 * delete success. Saved data refreshes the text, notifies a parent MainFragment with message 2 and
 * is uploaded. Arguments holding a date with isHistory set switch to a read-only history view of
 * that date.
 */
package com.solrania.platform.fragment.version2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.Main;
import com.solrania.platform.bluetooth.BluetoothCmd;
import com.solrania.platform.bluetooth.BluetoothCmdRed;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.Water;
import com.solrania.platform.httprequest.WaterHttp;
import com.solrania.platform.util.BleConnectionAnimation;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.JsonGenerator;
import com.solrania.platform.util.UiCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewPagerDrinkFragment extends Fragment implements View.OnClickListener {
  /**
   * Message code that the timeout runnable sends to drinkHandler.
   */
  public static final int BLE_TIMEOUT = 0;
  /**
   * Drink values already saved from device advertisements during the current sync, used so that a
   * repeated reading is saved only once; cleared when a full read ends.
   */
  private HashMap<String, Object> drinkMap;
  private TextView drink_count;
  private RelativeLayout drink_action_layout;
  private ImageView drink_action_circle;
  private TextView advice_drink;
  private ImageView drink_conntion_icon;
  private LinearLayout go_back_today;
  private Main mActivity;
  User user;
  String date;
  /**
   * Empty until a single bound cup is known or a scanned device matches a bound one; while empty,
   * a tap scans instead of connecting.
   */
  private String address = "";
  /**
   * Bound hardware rows of type "Cuptime" for the current user.
   */
  private ArrayList<Hardware> dbList;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // mActivity stays null when the host is not Main, and the Bluetooth and DAO calls that use it
    // would then fail.
    if (activity instanceof Main) {
      mActivity = (Main) activity;
    }
    user = User.getUserInfo(activity);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.version2_fragment_viewpager_drink, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initView(view);
  }

  public void initView(View view) {
     drink_count = (TextView) view.findViewById(R.id.drink_count);
    advice_drink = (TextView) view.findViewById(R.id.advice_drink);
    drink_action_layout = (RelativeLayout) view.findViewById(R.id.drink_action_layout);
    drink_action_circle = (ImageView) view.findViewById(R.id.drink_action_circle);
    drink_conntion_icon = (ImageView) view.findViewById(R.id.drink_conntion_icon);
    go_back_today = (LinearLayout) view.findViewById(R.id.go_back_today);
    drink_action_layout.setOnClickListener(this);
    go_back_today.setOnClickListener(this);
    drinkMap = new HashMap<String, Object>();
    dbList = HardwareDao.queryHardwareInfo(mActivity, user.uid, "Cuptime");
    // The address is preset only when exactly one cup is bound; with two or more, it is learned
    // from the first scanned device whose address matches any bound row.
    if (dbList.size() == 1) {
      address = dbList.get(0).address;
    }
    CtUtils.setTypeFace(getActivity(), drink_count);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Running in onStart reloads the mode and total each time the fragment becomes visible again.
    getData();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  private void getData() {
    user = User.getUserInfo(getActivity());
    Bundle bundle = getArguments();
    if (bundle != null) {
      date = bundle.getString("date");
      boolean isHistory = bundle.getBoolean("isHistory");
      // History mode needs both a date and isHistory; anything else falls back to today, and
      // isToDay then overwrites date.
      if (date != null && isHistory) {
        isToDay(false);
      } else {
        isToDay(true);
      }
    } else {
      // With no arguments, a scan starts at once so that advertised cup readings can arrive
      // without a tap.
      mActivity.bluetoothScan(true);
      isToDay(true);
    }

  }

  /**
   * 历史界面和当前界面的切换 toDay 为true时为当前日期
   */
  public void isToDay(boolean toDay) {
    if (toDay) {
      drink_action_layout.setVisibility(View.VISIBLE);
      go_back_today.setVisibility(View.GONE);
      // In today mode, date is reset to today, so setWaterText and the upload in getWaterDrinkEnd
      // use today's data.
      date = CtUtils.getDateToday();
    } else {
      drink_action_layout.setVisibility(View.GONE);
      go_back_today.setVisibility(View.VISIBLE);
    }
    setWaterText();
  }

  public void setWaterText() {
     Water water = WaterDao.queryWater(mActivity, date, user.uid);
    drink_count.setText(water.sum + "");
    // The advice figure comes from the user's weight through UserDao.getUserDefaultPlanValue.
    advice_drink.setText(getString(R.string.main_fragment_advice_drink,
        UserDao.getUserDefaultPlanValue(user.uweight)));
    System.out.println(UserDao.getUserDefaultPlanValue(user.uweight));
  }

  private void animationStart() {
    BleConnectionAnimation.actionConncetion(drink_action_circle);
    // The action area and the parent's weight connection control stay disabled until animationEnd
    // enables them both again.
    drink_action_layout.setEnabled(false);
    enableDrinkBleConnection(false);
    // An empty address means no cup is known yet; the scan results reach bleRecevicer, which
    // connects once a bound cup is found.
    if (address.equals("")) {
      mActivity.bluetoothScan(true);
    } else {
      mActivity.bleConnection(address, "Cuptime");
      System.out.println("连接设备" + address);
    }
  }

  private void animationEnd() {
    BleConnectionAnimation.actionDisConncetion();
    drink_action_layout.setEnabled(true);
    enableDrinkBleConnection(true);
  }

  public void enableBleConnection(boolean isEnalbe) {
    if (drink_action_layout != null) {
      drink_action_layout.setEnabled(isEnalbe);
    }
  }

  private void enableDrinkBleConnection(boolean isEnable) {
    // The weight control is touched only when the parent is MainFragment and its weight fragment
    // exists.
    if (getParentFragment() instanceof MainFragment) {
      if (((MainFragment) getParentFragment()).weight != null) {
        ((MainFragment) getParentFragment()).weight.enableBleConnection(isEnable);
      }
    }
  }
  public void refashUi(){
  	if (getParentFragment() instanceof MainFragment) {
  		((MainFragment) getParentFragment()).handler.sendEmptyMessage(2);
    }
  }
  /**
   * The event checks are separate if statements, so each one is tested against the same what
   * value.
   */
  public void bleRecevicer(int what, Packet packet) {
    if (packet != null) {
      // 扫描到设备
      if (what == BluetoothCmdRed.MSG_DEVICE_FOUND.getValue()) {
        if (packet.getDeviceType().equals("Cuptime")) {
          HashMap<String, Object> map = packet.getMap();
          // Once an address is set, later scan results skip this matching and no second connection
          // is started.
          if (address.equals("")) {
            BluetoothDevice device = (BluetoothDevice) map.get("device");
            for (int i = 0; i < dbList.size(); i++) {
              Hardware hardware = dbList.get(i);
              if (hardware.address.equals(device.getAddress())) {
                address = device.getAddress();
                mActivity.bleConnection(address, "Cuptime");
                break;
              }
            }
          }
          // A missing value becomes the string "null" through String.valueOf, and that case is
          // filtered out below.
          String cup = String.valueOf((String) map.get("cp_currentDrink"));
          String name = String.valueOf((String) map.get("name"));
          if (cup != null && !cup.equals("null") && dbList.size() > 0) {
            Hardware hard = dbList.get(0);
            // A reading is accepted only when the advertised name equals the name of the first
            // bound cup.
            if (hard.name.equals(name)) {
              int tempDrink = Integer.parseInt(cup);
              // Non-positive readings and values already seen are ignored; for example, readings
              // 350, 350, 500 save 350 once and then 500. A non-numeric value makes parseInt throw
              // NumberFormatException.
              if (!drinkMap.containsKey(tempDrink + "") && (tempDrink > 0)) {
                drinkMap.put(tempDrink + "", tempDrink);
                Water water = new Water();
                water.date = CtUtils.getDateToday();
                water.sum = tempDrink;
                WaterDao.saveWaterSum(mActivity, water, user.uid);
                setWaterText();
              }
            }
          }

        }
      }
      // 连接成功
      if (what == BluetoothCmdRed.MSG_CONNECT_SUCCAAD.getValue()) {
        // Once connected, the cup is asked for its stored drink records.
        Packet sendpacket = mActivity.ObtainPacket();
        sendpacket.setCommandtype(BluetoothCmd.CUP_CHECK_RECORD.getValue());
        mActivity.SetTaskStatus(18, sendpacket);
      }
      // 读取到数据
      if (what == BluetoothCmdRed.MSG_CUP_READ_DATA_END.getValue()) {
        // The records are saved before the timeout is cancelled, and only then is the cup asked to
        // delete what it just sent.
        getWaterDrinkEnd(packet.getMap().get("cp_jsonArray").toString());
        drinkHandler.removeCallbacks(runnable);
        Packet sendpacket = mActivity.ObtainPacket();
        sendpacket.setCommandtype(BluetoothCmd.CUP_DELETE.getValue());
        mActivity.SetTaskStatus(18, sendpacket);
      }
      if (what == BluetoothCmdRed.MSG_CUP_DELETE_SUCCESS.getValue()) {
        // Delete confirmation is the last step of a sync and closes the Bluetooth link.
        mActivity.bluetoothClose();
      }

    }
  }

  public void getWaterDrinkEnd(String json) {
    // Ending the animation first re-enables the tap target and the parent's weight connection.
    animationEnd();
    List<Water> list = JsonGenerator.jsonToWater(json);
    for (int i = 0; i < list.size(); i++) {
       WaterDao.saveWater(mActivity, list.get(i), user.uid);

    }
    setWaterText();
    // 通知更新主界面
    if (getParentFragment() instanceof MainFragment) {
      Message message = new Message();
      message.what = 2;
      Bundle bundle = new Bundle();
      message.setData(bundle);
      ((MainFragment) getParentFragment()).handler.sendMessage(message);
    }
    // 上传杯子的数据
    WaterHttp.uploadWater(mActivity, user, WaterDao.getJSONArray(mActivity, date, user.uid)
        .toString());
    // Clearing lets readings seen in this sync be saved again in the next one.
    drinkMap.clear();
  }

  // 连接超时后结束连接动画并提示
  Runnable runnable = new Runnable() {
    @Override
    public void run() {
      // The timeout is routed through drinkHandler so that ending the animation and showing the
      // toast both happen in its handleMessage.
      drinkHandler.sendEmptyMessage(BLE_TIMEOUT);
    }
  };
  @SuppressLint("HandlerLeak")
  Handler drinkHandler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case BLE_TIMEOUT:
          animationEnd();
          UiCommon.theToast(mActivity, getString(R.string.bluetooth_connection_timeout));
          break;
      }
    };
  };

  public void getCupWaterData() {
    // With no bound cup, the user gets a toast and no connection or timeout is started.
    if ((dbList != null) && (dbList.size() == 0)) {
      UiCommon.theToast(mActivity, getString(R.string.you_don_it_have_any_cuptime_binding));
      return;
    }
    animationStart();
    // This timeout is cancelled only when a read ends or in onDestroy; if it fires first, the
    // animation stops and a timeout toast is shown.
    drinkHandler.postDelayed(runnable, 25000);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.drink_action_layout:
        getCupWaterData();
        break;
      case R.id.go_back_today:
        // Closes the history screen and broadcasts state 2 so that the main pager can switch; the
        // sport fragment sends state 0 with the same action.
        getActivity().finish();
        sendReciver(2, "CHANGE_MAIN_VIEWPAGE_UI");
        break;
    }
  }

  public void sendReciver(int state, String action) {
    Intent intent = new Intent();
    intent.setAction(action);
    intent.putExtra("state", state);
    getActivity().sendBroadcast(intent);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops a pending timeout so that it cannot fire after the fragment is destroyed.
    drinkHandler.removeCallbacks(runnable);
  }
}
