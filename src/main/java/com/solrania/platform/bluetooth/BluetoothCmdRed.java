package com.solrania.platform.bluetooth;

/**
 * 蓝牙 返回的消息标志
 */
public enum BluetoothCmdRed {

    MSG_CONNECT(0xc9),
    /**
     * Sent by Bluetooth itself with an empty Packet. It is sent only for a disconnect with a
     * success status, while a GATT client is still held.
     */
    MSG_DISCONNECT(0xca),
    MSG_READY(0xcb),
    MSG_DEVICE_FOUND(0xcc),
    MSG_CAN_COMUNICATION(0xcd),
    MSG_SERVICES_DISCOVERED(0xce),
    MSG_OAD(0xcf),
    /**
     * Sent by Bluetooth with an empty Packet after each descriptor write, marking notifications as
     * enabled.
     */
    MSG_CONNECT_SUCCAAD(0xd0),
    /**
     * 验证码验证返回
     */
    MSG_CUP_CODE_OK(0x835), //  验证码验证成功
    MSG_CUP_CODE_ERR(0x834),    //验证码验证失败

    /**
     * 返回基本信息
     */
    MSG_CUP_READ_BASIC_INFO(0xd3),
    /**
     * 返回SN信息
     */
    MSG_CUP_READ_SN(0xd4),
    /**
     * 返回别名
     */
    MSG_CUP_READ_ALIAS(0xd5),
    /**
     * 返回用户信息
     */
    MSG_CUP_READ_USER_INFO(0xd6),
    /**
     * 获取记录是否结束
     */
    MSG_CUP_READ_DATA_HISTORY(0x85C),  // 2140
    /**
     * On this result Bluetooth answers with CUP_DATA_RECORD_START, and the packet must carry "day"
     * as a Byte.
     */
    MSG_CUP_READ_DATA_BEGIN(0x85D), // 2141 称重记录开始
    /**
     * On this result Bluetooth answers with CUP_DATA_RECORD_CONTINUE before forwarding the packet.
     */
    MSG_CUP_READ_DATA_CONTINUE(0xd7), //称重记录继续
    MSG_CUP_READ_DATA_END(0x866), // 2150  称重记录结束
    /**
     * 返回数据记录
     */
    MSG_CUP_READ_DATA_RECORD(0xd8),
    /**
     * 回复删除OK
     */
    MSG_CUP_DELETE_SUCCESS(0xdc),

    /**
     * 回复设置基本信息OK
     */
    MSG_CUP_SET_BASIC_INFO_SUCCESS(0xdd),
    /**
     * 回复设置别名信息OK
     */
    MSG_CUP_SET_ALIAS_SUCCESS(0xde),

    /**
     * 重置返回信息
     */
    MSG_CUP_RESET_SUCCESS(0xdf),
    /**
     * 用户信息返回信息
     */
    MSG_CUP_SET_USER_INFO_SUCCESS(0xe0),

    /**
     * lemon1
     */
    MSG_LM1_WEIGHT_DATA(0xda),

    /**
     * lemon2
     */
    MSG_LM2_TIME_SYNC_INQUIRE_RESP_OK(0xdb),
    MSG_LM2_TIME_SYNC_CONFIRM_RESP_OK(0xdc),
    MSG_LM2_GET_MODULE_CURRENT_TIME(0xdd),
    MSG_LM2_GET_FIRMWARE_VERSION(0xde),
    MSG_LM2_WRITE_SN_SUCCESS(0xdf),
    MSG_LM2_WRITE_SN_FAILURE(0xe0),
    MSG_LM2_GET_SN(0xe1),
    MSG_LM2_WRITE_NAME_SUCCESS(0xe2),
    MSG_LM2_WRITE_NAME_FAILURE(0xe3),
    MSG_LM2_SET_WEIGH_MODE_SUCCESS(0xe4),
    MSG_LM2_SET_WEIGH_MODE_FAILURE(0xe5),

    MSG_LM2_STANDBY(0x12c),
    MSG_LM2_TEMP_WEIGHT(0x12d),
    MSG_LM2_LOCK_WEIGHT(0x12e),
    MSG_LM2_GET_ALL_RECORD_START(0x137),
    MSG_LM2_PRE_IS_STILL_BUSY(0x138),
    MSG_LM2_NO_RECORD(0x139),
    MSG_LM2_GET_ALL_RECORD_FINISH(0xc44),
    MSG_LM2_DELETE_COUNT(0x13b),
    /**
     * here
     */
    MSG_HERE_FOUND(0x190),                //	0x0190	发现 Here
    MSG_HERE_WRITE_INFO(0x0191),            //	0x0191	设置用户资料
    MSG_HERE_READ_INFO(0x0192),            //	0x0192	获取用户资料
    MSG_HERE_SET_TIME(0x0193),            //	0x0193	设置日期和时间
    MSG_HERE_READ_TIME(0x0194),            //	0x0194	读取日期和时间
    MSG_HERE_SET_CITY(0x0195),            //	0x0195	设置城市
    MSG_HERE_READ_CITY(0x0196),            //	0x0196	读取城市
    MSG_HERE_READ_BLE_SN(0x0197),            //	0x0197	读取here蓝牙Sn
    MSG_HERE_READ_DATA(0x0198),            //	0x0198	读取所有数据
    MSG_HERE_SET_WIFI(0x0199),            //	0x0199	设置Wifi网络
    MSG_HERE_TRUN_OFF(0x019a),            //	0x019a	关机命令
    MSG_HERE_CHOOSE_PIC(0x019b),            //	0x019b	模块选择图片
    MSG_HERE_CHOOSE_DOWNLOAD(0x019c),            //0x019c	中止命令（处理选择下载图片后选择照片保存）
    MSG_HERE_DEL_DATA(0x019d),            //	0x019d	删除数据
    MSG_HERE_MWS_CTR(0x019e),              //	0x019e	开启/关闭 自选器
    MSG_HERE_PIC_PREVIEW(0x019f),                //	0x019f	预览显示屏显示图，不显示抖动
    MSG_HERE_SET_BLE_SN(0x01a0),                //0x01a0	设置here 蓝牙Sn

    MSG_HERE_SET_ENV(0x01a1),				//0x01a1	设置环境信息
    MSG_HERE_WIFI_UPGRADE(0x01a2),                //0x01a2	wifi 升级成功
    MSG_HERE_WS(0x01a3),                //0x01a3	here WS
    MSG_HERE_GET_LAST_WEIGHT(0x01a4),                //0x01a4	获取最后一条记录

    /**
     * here新增
     */
    MSG_HERE_GET_INFO(0x01a5),                //0x01a5	获得 HERE 信息
    MSG_HERE_WB_TURN(0x1A6),                //0x01a6	设置here 水晶灯的开关
    MSG_HERE_BONG_TURN(0x1A7),                //0x01a7	设置here 弹签的开关
    MSG_HERE_RESET_TURN(0x1A8),                //0x01a8	设置here 回复出厂的开关
    ;
    /**
     * These are the message codes passed to MainHandler; each Packet's getResultType returns one.
     * Codes 0xdc to 0xe0 are shared by MSG_CUP_* and MSG_LM2_* constants, so a receiver must know
     * which device is connected to tell them apart.
     */
    private final int value;

    public int getValue() {
        return this.value;
    }

    private BluetoothCmdRed(int value) {
        this.value = value;
    }

}
