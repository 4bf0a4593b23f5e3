/*
 * Manages one BLE connection on behalf of several device families. The constructor registers one
 * handler per family. Scan advertisements are matched against these handlers and posted as
 * packets, and connect picks a handler by type string before opening a GATT link. After service
 * discovery the handler's notification channels are enabled. Incoming notifications are decoded by
 * that handler, with multi-packet reassembly for "here", and posted through MainHandler. write
 * builds a frame with the handler and sends it from a new thread, in 18-byte chunks when longer.
 * initialize must succeed and a MainHandler must be set before scan, connect or write can act;
 * currentDevice, deviceType and bluetoothGatt are shared by caller threads, GATT callbacks and the
 * sending threads.
 */
package com.solrania.platform.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.solrania.platform.bluetooth.cuptime2.Cuptime2Device;
import com.solrania.platform.bluetooth.tita.TitaDevice;
import com.solrania.platform.common.Packet;
import com.solrania.platform.service.MainHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("deprecation")
@SuppressLint({"InlinedApi", "NewApi"})
public class Bluetooth {

    // Used to obtain the Bluetooth system service in initialize and to open the GATT link in
    // connect.
    public Context c;

    // Receives every result: scan matches, decoded notifications, connect success and disconnect;
    // it is dereferenced without a null check, so set it before scanning or connecting.
    private MainHandler mainHandler = null;

    // Set only by initialize; scan and connect return early while it is null.
    private BluetoothAdapter bluetoothAdapter = null;
    public BluetoothGattCharacteristic blCharacteristic = null;
    private BluetoothGattService blService = null;
    private BluetoothManager bluetoothManager;
    private BluetoothDevice blDevice;
    // The single live GATT link: replaced by connect, cleared by close or by an error disconnect,
    // and read by write and DataThread from other threads.
    public BluetoothGatt bluetoothGatt;
    // Address of the last connection request, set only after connectGatt has been called.
    public String mBluetoothDeviceAddress;

    // Order matters: getDecvice returns the first entry whose isfitByType accepts the type, and
    // scanWith tries the entries in this order.
    private List<BaseDevice> deviceList = new ArrayList<BaseDevice>();
    // Handler chosen by the last connect; every GATT callback and write encodes or decodes through
    // it.
    private BaseDevice currentDevice;
    // Type string last given to getDecvice; the callbacks compare it with "lemon2" and "here" to
    // pick special handling.
    private String deviceType;

    // Builds one instance of each of the six handlers; they live as long as this object and are
    // reused by every connection.
    public Bluetooth(Context context) {
        this.c = context;
        //初始化设备列表
        deviceList.add(new Lemon1Device());
        deviceList.add(new Lemon2Device());
        deviceList.add(new CuptimeDevice());
        deviceList.add(new HereDevice());
        deviceList.add(new Cuptime2Device());
        deviceList.add(new TitaDevice());
    }

    public MainHandler getMainHandler() {
        return mainHandler;
    }

    public void setMainHandler(MainHandler mainHandler) {
        this.mainHandler = mainHandler;
    }

    /**
     * 连接蓝牙设备
     */
    @SuppressLint("NewApi")
    public boolean connect(String deviceType, String deviceAddress) {
        if (deviceType == null || deviceType.equals("")) {
            return false;
        }
        // Replaced before the adapter and address checks, so a connect that returns false still
        // changes the selected handler; it becomes null when no handler accepts the type.
        currentDevice = getDecvice(deviceType);//设置设备

        mBluetoothDeviceAddress = null;
        if (bluetoothAdapter == null || deviceAddress == null || deviceAddress.equals("")) {
            System.out.println("BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (mBluetoothDeviceAddress != null
                && deviceAddress.equals(mBluetoothDeviceAddress)
                && bluetoothGatt != null) {
            System.out.println("Trying to use an existing mBluetoothGatt for connection.");
            return (bluetoothGatt.connect()) ? true : false;
        }

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
        if (device == null) {
            System.out.println("Device not found.  Unable to connect.");
            return false;
        }

        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        if (bluetoothGatt != null) {
            if (bluetoothGatt != null) {
                // Any previous link is closed before the new one opens, so at most one
                // BluetoothGatt is held.
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
        }
        // connectGatt returns at once and progress arrives through androidGattCallback, so true
        // means only that the request was made; success is reported later as MSG_CONNECT_SUCCAAD.
        bluetoothGatt = device.connectGatt(c, false, androidGattCallback);
        Log.d("info", "Trying to create a new connection.");
        mBluetoothDeviceAddress = deviceAddress;
        return true;
    }

    /**
     * 断开蓝牙设备 并且关闭蓝牙
     */
    @SuppressLint("NewApi")
    public void close() {
        // Returns silently before initialize or when there is no link.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            return;
        }
        // Disconnects, then closes and clears the link, so later write calls return without
        // sending.
        bluetoothGatt.disconnect();

        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * 初始化蓝牙对象
     */
    public boolean initialize() {
        // The manager is fetched once and reused, but the adapter is re-read on every call; false
        // means either one is unavailable.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) c.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e("info", "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e("info", "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    @SuppressLint("NewApi")
    public void scan(boolean starScan) {
        // No-op before initialize; start and stop pass the same callback instance, which
        // stopLeScan needs to match the running scan.
        if (bluetoothAdapter == null) return;
        if (starScan) {
            bluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    //扫描到蓝牙设备
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Hands every advertisement record to scanWith; the signal strength is ignored.
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
            scanWith(bluetoothDevice, bytes);//得到广播
        }
    };

    /**
     * 与广播内容进行匹配  (分析)
     *
     * @param bytes
     */
    public void scanWith(BluetoothDevice device, byte[] bytes) {
        // Overwrites the first byte of the advertisement array in place, so every handler's
        // isfitBroadcast and analysisScanData see 1 there.
        bytes[0] = 1;
        // Every handler is tried, so one advertisement can post several packets; a match that
        // yields a null packet, or a null device, returns without trying the remaining handlers.
        for (int i = 0; i < deviceList.size(); i++) {
            BaseDevice tempDevice = deviceList.get(i);
            if (tempDevice.isfitBroadcast(bytes)) {
                Packet packet = tempDevice.analysisScanData(bytes, device);
                if (packet == null || device == null) return;
                // 发现扫描到的设备
                mainHandler.SendMessageToMainLooper(packet.getResultType(),
                        0, 0, packet);
            }
        }
    }

    // One callback object serves every connection and also holds the "here" reassembly state.
    @SuppressLint("NewApi")
    private BluetoothGattCallback androidGattCallback = new BluetoothGattCallback() {

        //连接状态改变
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // A connect is acted on only with GATT_SUCCESS; a disconnect is handled whatever its
            // status.
            if (status == BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    try {
                        //已绑定的设备先等待一段时间再发现服务
                        if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                            try {
                                synchronized (this) {
                                    // Blocks the callback thread for 1600 ms before service
                                    // discovery, only for bonded devices.
                                    this.wait(1600);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        gatt.discoverServices();//开始发现服务
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    try {
                        //处理连接中断的结果    MSG_DISCONNECT
                        if (bluetoothGatt != null) {
                            // MSG_DISCONNECT is posted only while a link is still held.
                            mainHandler.SendMessageToMainLooper(BluetoothCmdRed.MSG_DISCONNECT.getValue(), 0, 0, new Packet());
                        }
                        // A clean disconnect keeps the GATT object; on an error status it is
                        // closed and cleared, but only if it is still the current link, so a late
                        // callback from a replaced link leaves the new one alone.
                        if (status != BluetoothGatt.GATT_SUCCESS && bluetoothGatt == gatt) {
                            gatt.close();
                            bluetoothGatt = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        //发现服务之后
        @SuppressLint("NewApi")
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Enables notifications on the handler's selector-0 characteristic; the resulting
            // descriptor writes drive onDescriptorWrite, which reports success. The service list
            // is then handed to the handler.
            enableAndroidHRNotification(currentDevice.getDeviceService((byte) 0),
                    currentDevice.getDeviceCharacteristic((byte) 0));
            currentDevice.setServiceList(bluetoothGatt.getServices());
        }

        // Reassembly state for "here": count is the expected total length from the header, index
        // is the number of bytes collected so far, and finalValue holds them across calls.
        int count;//数据包的有效长度
        int index = 0;
        List<Byte> finalValue = new ArrayList<>();

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            // For lemon2 the weight channel is enabled from here rather than together with the
            // data channel, so only one descriptor write is outstanding at a time.
            if (deviceType.equals("lemon2")) {
                if (descriptor.getCharacteristic().getUuid()
                        .equals(currentDevice.getDeviceCharacteristic((byte) 0))) {
                    //数据通道打开后再打开体重通道
                    enableAndroidHRNotification(currentDevice.getDeviceService((byte) 0),
                            currentDevice.getDeviceCharacteristic((byte) -103));
                    // The weight channel's write reports the connection, once both are open.
                    return;
                } else {
                    descriptor.getCharacteristic().getUuid()
                            .equals(currentDevice.getDeviceCharacteristic((byte) -103));
                }
            }
            System.out.println("通道打开成功");
            // Sent after every descriptor write, whatever its status; for lemon2 only after the
            // weight channel's, so it reports success once.
            mainHandler.SendMessageToMainLooper(BluetoothCmdRed.MSG_CONNECT_SUCCAAD.getValue(), 0, 0, new Packet());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Routes by characteristic UUID: selector 0 is the data channel and selector -103 is
            // the weight channel; notifications from any other characteristic are ignored.
            byte[] value = characteristic.getValue();
            if (characteristic.getUuid()
                    .equals(currentDevice.getDeviceCharacteristic((byte) 0))) {

                Packet packet = null;
                //判断是否是多数据返回（here）
                if (deviceType.equals("here")) {
                    //    此处为数据返回的头部
                    if (value == null) {
                        return;
                    }
                    // A header packet has two fixed marker bytes followed by a total-length byte,
                    // and it starts a new message.
                    if (value.length >= 3 && value[0] == 0x44 && value[1] == 0x41) {
                        index = 0;
                        finalValue.clear();
                        count = value[2];
                        // Converts the signed byte to 0..255, e.g. -56 becomes 200.
                        if (count < 0) count = count + 256;
                        // Lengths over 20 mean more packets follow. index starts at the header's
                        // length, so count includes the header. Example: count 45 with a 20-byte
                        // header gives index 20, then 40 after a 20-byte packet, then 45 after a
                        // 5-byte packet, and 45 bytes are decoded.
                        if (count > 20) {
                            finalValue = new ArrayList<Byte>();
                            for (int i = 0; i < value.length; i++) {
                                finalValue.add(value[i]);
                            }
                            index = value.length;
                        } else {    //包的长度不超过20 直接处理返回
                            packet = currentDevice.analysisData(value);
                        }
                    } else if (finalValue != null && finalValue.size() >= 1) {   //第一包头部有数据 且 并不是头部 开始累加并发送处理返回
                        // Continuation bytes are appended only while a header is buffered; without
                        // one, a non-header packet is dropped.
                        int temp = index + value.length;
                        for (int i = index; i < temp; i++) {
                            if (index < temp) {
                                finalValue.add(value[(i - index)]);
                            }
                        }
                        index += value.length;
                        // If the last packet overshoots count, every collected byte is still
                        // passed to analysisData.
                        if (index >= count) {   //累加达到有效数据长度
                            index = 0;
                            byte[] sendValue = new byte[finalValue.size()];
                            for (int i = 0; i < finalValue.size(); i++) {
                                sendValue[i] = finalValue.get(i);
                            }
                            finalValue.clear();
                            packet = currentDevice.analysisData(sendValue);
                        }
                    } else {
                        return;
                    }
                    if (packet != null) {
                        mainHandler.SendMessageToMainLooper(packet.getResultType(), 0, 0, packet);
                        finalValue.clear();  //当次处理完之后 清空累加的数据
                    }
                } else {
                    // Other device types decode each notification on its own.
                    index = 0;
                    packet = currentDevice.analysisData(value);
                    if (packet == null) return;
                    //cuptime  蓝牙模块记录读取
                    //判断收到的是不是开始的返回命令
                    if (packet.getResultType() == BluetoothCmdRed.MSG_CUP_READ_DATA_BEGIN.getValue()) {
                        //收到开始命令并给蓝牙模块回应   cuptime
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // The begin reply carries the packet's "day" entry and goes out on its own
                        // thread before the packet is forwarded.
                        map.put("day", (Byte) packet.getMap().get("day"));
                        write(BluetoothCmd.CUP_DATA_RECORD_START.getValue(), map); //回应告诉蓝牙模块可以开始
                    }
                    //判断收到的是不是继续命令的返回命令
                    if (packet.getResultType() == BluetoothCmdRed.MSG_CUP_READ_DATA_CONTINUE.getValue()) {
                        // Each continue packet is acknowledged with a null map before it is
                        // forwarded.
                        write(BluetoothCmd.CUP_DATA_RECORD_CONTINUE.getValue(), null);//cuptime 通过发送继续指令告诉蓝牙模块此处接受数据正常
                    }
                    //    蓝牙模块的正常数据处理
                    mainHandler.SendMessageToMainLooper(packet.getResultType(), 0, 0, packet);
                }
            } else if (characteristic.getUuid()
                    .equals(currentDevice.getDeviceCharacteristic((byte) -103))) {
                //这里显示为体重返回值
                Packet packet = currentDevice.analysisWeightData(value);
                // Weight-channel data goes to analysisWeightData; null results are dropped.
                if (packet == null) return;
                mainHandler.SendMessageToMainLooper(packet.getResultType(), 0, 0, packet);
            }
        }

        //读取蓝牙设备信息
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
        }

    };

    // Stores the type even when no handler matches, and returns null in that case.
    public BaseDevice getDecvice(String deviceType) {
        this.deviceType = deviceType;
        for (int i = 0; i < deviceList.size(); i++) {
            BaseDevice tempDevice = deviceList.get(i);
            if (tempDevice.isfitByType(deviceType)) {
                return tempDevice;
            }
        }
        return null;
    }

    @SuppressLint("NewApi")
    private void enableAndroidHRNotification(UUID serviceid, UUID ctcid) {
        // Does nothing if the service or characteristic was not discovered, in which case no
        // descriptor write follows and no success message is sent.
        BluetoothGattService androidHRP = bluetoothGatt.getService(serviceid);
        if (androidHRP != null) {
            BluetoothGattCharacteristic androidHRMcharac = androidHRP.getCharacteristic(ctcid);
            if (androidHRMcharac != null) {
                // Enables local delivery and writes ENABLE_NOTIFICATION_VALUE to every descriptor
                // of the characteristic; each write completes in onDescriptorWrite.
                bluetoothGatt.setCharacteristicNotification(androidHRMcharac, true);
                List<BluetoothGattDescriptor> des = androidHRMcharac.getDescriptors();
                for (BluetoothGattDescriptor descriptor : des) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    bluetoothGatt.writeDescriptor(descriptor);
                }
            }
        }
    }

    /**
     * 向蓝牙模块发送指令
     *
     * @param Cmdtype
     * @param map
     */
    @SuppressLint("NewApi")
    public void write(byte Cmdtype, HashMap<String, Object> map) {
        // Cmdtype selects the payload, service and characteristic through currentDevice; a call
        // without a link, or with 0, sends nothing.
        if (bluetoothGatt == null || Cmdtype == 0) return;
        byte[] by = currentDevice.getData(Cmdtype, map);
        if (by == null || by.length <= 0) return;
        BluetoothGattService androidHRP = bluetoothGatt.getService(currentDevice.getDeviceService(Cmdtype));
        if (androidHRP != null) {
            BluetoothGattCharacteristic androidHRMcharac = androidHRP.getCharacteristic(currentDevice.getDeviceCharacteristic(Cmdtype));
            if (androidHRMcharac != null) {
                // The constructor starts the thread itself; the object is not kept.
                new DataThread(by, androidHRMcharac);
            }
        }
    }

    // Carries one frame and its target characteristic to a background thread.
    private class DataThread implements Runnable {
        byte by[];
        BluetoothGattCharacteristic androidHRMcharac;

        public DataThread(byte by[], BluetoothGattCharacteristic androidHRMcharac) {
            this.by = by;
            this.androidHRMcharac = androidHRMcharac;
            Thread thread = new Thread(this);
            thread.start();
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            // When the handler's selector-0 characteristic is the Tita read UUID, exactly the
            // first 18 bytes go out in one write and the rest are not sent.
            if (currentDevice.getDeviceCharacteristic((byte) 0).equals(TitaDevice.readCharUUID)) {
                byte[] temp = new byte[18];
                for (int i = 0; i < 18; i++) {
                    temp[i] = by[i];
                }
                androidHRMcharac.setValue(temp);
                bluetoothGatt.writeCharacteristic(androidHRMcharac);
                return;
            }
            //数据长度大于18时按18字节分包发送
            if (by != null && by.length > 18) {
                int m = 0;
                int initLength = by.length;
                // Chunks are 18 bytes with a shorter tail, e.g. 40 bytes: m=0 sends bytes 0–17,
                // m=1 sends 18–35, m=2 sends 36–39.
                while (m <= (initLength / 18)) {
                    try {
                        // A 200 ms pause precedes every chunk, the first included.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    byte[] finalBy;
                    int newIndex = 18 * m;
                    if (initLength - newIndex > 18) {
                        finalBy = new byte[18];
                    } else {
                        finalBy = new byte[initLength - newIndex];
                    }
                    for (int i = 0; i < finalBy.length; i++) {
                        finalBy[i] = by[i + newIndex];
                    }
                    // Stops mid-frame if the link was cleared while sending.
                    if (androidHRMcharac == null || bluetoothGatt == null) return;
                    androidHRMcharac.setValue(finalBy);
                    bluetoothGatt.writeCharacteristic(androidHRMcharac);
                    m++;
                }
            } else {
                // Frames of 18 bytes or fewer go out in one write without delay.
                androidHRMcharac.setValue(by);
                bluetoothGatt.writeCharacteristic(androidHRMcharac);
            }
        }
    }
}
