/*
 * Plain holder for a version number with type and url strings.
 */
package com.solrania.platform.entity;

public class Cuptime2DeviceNo {

    public int version;//版本号
    public String type;
    public String url;

}
