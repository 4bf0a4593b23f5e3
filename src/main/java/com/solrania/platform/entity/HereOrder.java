/*
 * Plain holder pairing a name with an integer position field, postion.
 */
package com.solrania.platform.entity;

public class HereOrder {

    public String name;
    public int postion;
}
