/*
 * Plain holder pairing a display name with an int icon value.
 */
package com.solrania.platform.entity;

public class DeviceTemp {
    public String name;
    public int icon;
}
