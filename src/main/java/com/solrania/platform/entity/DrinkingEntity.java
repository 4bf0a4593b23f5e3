/*
 * Plain holder for one drink entry: time, integer water amount and source.
 */
package com.solrania.platform.entity;

public class DrinkingEntity {

    public String time;
    public int water;
    public String source;



}
