/*
 * Plain holder for one date's weight, BMI, drink, level, percent and score values.
 */
package com.solrania.platform.entity;

public class Score {
    public String date;
    public float weight;
    public float bmi;
    public int drink;
    public float level;
    public int percent;
    public int score;

}
