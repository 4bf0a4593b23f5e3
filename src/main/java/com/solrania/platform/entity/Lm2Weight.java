/*
 * Holds one weight reading entirely as strings: date, time, weight and milliseconds.
 */
package com.solrania.platform.entity;

public class Lm2Weight {

    public String dateStr;
    public String hmsTime;
    public String resultWeightStr;
    public String wholeMilSeconds;

}
