/*
 * Assigns each command name a single byte that callers pass to Bluetooth.write. Through the
 * current handler, that byte selects the frame, service and characteristic. Constants are grouped
 * by device family, and the same byte recurs across groups, such as 0x02 for BYTE_LENGTH_2 and
 * HERE_READ_USER_INF. A value therefore has meaning only together with the selected handler.
 */
package com.solrania.platform.bluetooth;

/**
 * 蓝牙指令
 */
public enum BluetoothCmd {

    /**
     * 返回数据长度
     */
    BYTE_LENGTH_2((byte) 0x02),
    /**
     * Declaration order does not follow numeric order, and within any group the values are not
     * contiguous.
     */
    BYTE_LENGTH_3((byte) 0x03),
    BYTE_LENGTH_4((byte) 0x04),
    BYTE_LENGTH_6((byte) 0x06),
    BYTE_LENGTH_8((byte) 0x08),

    /**
     * lemon1
     */
    BYTE_LENGTH_14((byte) 0x0e),

    /**
     * lemon2
     */
    BYTE_LENGTH_15((byte) 0x0f),

    /**
     * cu蓝牙结构
     */
    BYTE_LENGTH_12((byte) 0x12),

    /**
     * 验证码
     */
    CUP_CODE_READ((byte) 0xB5),  //读验证码
    CUP_CODE_SEND((byte) 0xA5), //发送验证码
    CUP_CODE_RESPONSE_OK((byte) 0x01), //验证码正确
    /**
     * Bluetooth.write sends nothing when given 0x00, so the zero-valued constants here and in
     * REMIND_LIGHT_SOUND_OFF cannot serve as its command argument.
     */
    CUP_CODE_RESPONSE_ERR((byte) 0x00), //验证码错误

    /**
     * 基本信息指令
     */
    CUP_BASIC_INFO_READ((byte) 0xB0),
    CUP_BASIC_INFO_WRITE((byte) 0xA0),
    /**
     * Shares 0xA0 with CUP_BASIC_INFO_WRITE, so getValue cannot tell the two apart.
     */
    CUP_BASIC_INFO_WRITE_RED((byte) 0xA0),

    /**
     * 提醒灯 提示音：
     0x00：表示关闭灯和提示音
     0x03：表示仅开启灯和提示音
     00000011
     */
    REMIND_LIGHT_SOUND_OFF((byte) 0x00),   //关闭
    REMIND_LIGHT_SOUND_ON((byte) 0x03),   //开启

    /**
     * SN号
     */
    CUP_SN_READ((byte) 0xB1),
    CUP_SN_WRITE((byte) 0xA1),

    /**
     * 别名
     */
    CUP_ALIAS_READ((byte) 0xB2),
    CUP_ALIAS_WRITE((byte) 0xA2),

    /**
     * 用户信息
     */
    CUP_USER_INFO_READ((byte) 0xB4),
    CUP_USER_INFO_WRITE((byte) 0xA4),

    /**
     * 称量记录
     */
    CUP_CHECK_RECORD((byte) 0xBC),
    /**
     * Bluetooth sends START with the "day" entry of a MSG_CUP_READ_DATA_BEGIN packet, and CONTINUE
     * with a null map after each MSG_CUP_READ_DATA_CONTINUE packet.
     */
    CUP_DATA_RECORD_START((byte) 0xB6),
    CUP_DATA_RECORD_CONTINUE((byte) 0xB7),
    CUP_DATA_RECORD_END((byte) 0xB8),
    /**
     * 删除
     */
    CUP_DELETE((byte) 0xBA),

    /**
     * 重置
     */
    CUP_RESET((byte) 0xBE),

    /**
     * lemon2
     */
    COMM_TIME_SYNC_INQUIRE((byte) 0x71), //时间同步请求
    COMM_TIME_SYNC_CONFIRM((byte) 0x72),  //时间同步确认
    COMM_GET_ALL_RECORD((byte) 0x73),     //获取所有记录
    COMM_STOP_RECORD_GETTING((byte) 0x74),  //停止获取记录
    COMM_GET_FIRMWARE_VERSION((byte) 0x75),  //获取固件版本号
    COMM_GET_MODULE_CURRENT_TIME((byte) 0x76),  //获取RTC 当前时间
    COMM_DELETE_RECORD_BY_WEIGHT((byte) 0x77),  //根据体重删除记录
    COMM_DELETE_RECORD_BY_TIME((byte) 0x78),  //根据时间删除记录
    COMM_WRITE_SERIAL_NUMBER((byte) 0x79),  //写序列号
    COMM_READ_SERIAL_NUMBER((byte) 0x80),  //读序列号
    COMM_SET_MODULE_NAME((byte) 0x81),  //设置模块名称
    COMM_CONFIG_WEIGHING_MODE((byte) 0x82),  //配置称量模式
    /**
     * here
     */
    HERE_SET_USER_INF((byte) 0x01),        //设置用户信息
    HERE_READ_USER_INF((byte) 0x02),       //获取用户信息
    HERE_SET_DATE_TIME((byte) 0x03),       //设置时间
    HERE_READ_DATE_TIME((byte) 0x04),      //获取时间
    HERE_SET_CITY_INFO((byte) 0x05),       //设置城市
    HERE_READ_CITY_INFO((byte) 0x06),      //获取城市
    HERE_SET_BLE_SN((byte) 0x07),          //设置here的蓝牙SN号
    HERE_READ_BLE_SN((byte) 0x08),         //读取here的蓝牙SN号
    HERE_DEL_DATA((byte) 0x09),            //删除数据
    /**
     * 0x10 is declared between 0x09 and 0x0A.
     */
    HERE_GET_HUMIDITY((byte) 0x10),         //获取湿度
    HERE_READ_DATA((byte) 0x0A),           //获取所有特征数据
    /**
     * These two carry no HERE_ prefix but sit in the here group with the adjacent codes.
     */
    TURN_OFF((byte) 0x0B),         //模块关机
    MWS_CTR((byte) 0x0C),               //操作MWS模块（打开/关闭）
    HERE_GET_LAST_WEIGHT((byte) 0x0d),           //获取最后一条记录
    HERE_PIC_DOWNLOAD((byte) 0x30),        //图片下载通知
    HERE_PIC_PREVIEW((byte) 0x31),         //预览当前选择图片
    HERE_PIC_STORE((byte) 0x32),           //保存当前选择图片
    HERE_PIC_ORDER((byte) 0x33),           //调整图片显示顺序
    HERE_PIC_CHOOSE((byte) 0x34),          //选择手机端已下载的图片
    HERE_WIFI_SET((byte) 0x50),            //配置WIFI信息
    HERE_WIFI_SET_ADV((byte) 0x51),             //高级模式配置WIFI信息
    HERE_HTTP_SET((byte) 0x52),            //设置http
    /**
     * 0x0e and 0x0f are also the values of BYTE_LENGTH_14 and BYTE_LENGTH_15.
     */
    HERE_SET_ENV((byte) 0x0e),			 	//设置环境信息
    HERE_WIFI_UPGRADE((byte) 0x0f),              //WIFI 升级
    HERE_BLE_MWS_SET((byte) 0x16),               //here MWS
    HERE_BLE_BONG_SET((byte) 0x17),              //here bong
    HERE_BLE_SW_STATUS_GET((byte) 0x18),             //获取here开关的状态
    HERE_RESET((byte) 0x19);                        //here 重置

    /**
     * Fixed per constant by the private constructor and read only through getValue.
     */
    private final byte value;

    public byte getValue() {
        return this.value;
    }

    private BluetoothCmd(byte value) {
        this.value = value;
    }

}
