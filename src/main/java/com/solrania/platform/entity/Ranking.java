/*
 * Holds one ranking row as strings that start empty: name, steps and head image.
 */
package com.solrania.platform.entity;

public class Ranking {

    public String uname = "";
    public String steps = "";
    public String headimg = "";

}
