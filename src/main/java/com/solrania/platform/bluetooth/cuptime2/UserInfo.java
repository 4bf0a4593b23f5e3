/*
 * A plain serializable holder of four int fields with getter and setter pairs. Nothing is checked,
 * so zero, negative or any other int is kept exactly as set.
 */
package com.solrania.platform.bluetooth.cuptime2;

import java.io.Serializable;

/**
 * User info written to the cup by MSG_WR_USER_INF.
 */
public class UserInfo implements Serializable {

    /**
     * Declared explicitly, so the serialized form carries this fixed id instead of one computed
     * from the class.
     */
    private static final long serialVersionUID = 1L;

    private int weight;
    private int height;
    private int birthday;
    private int gendor;

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public int getGendor() {
        return gendor;
    }

    public void setGendor(int gendor) {
        this.gendor = gendor;
    }
}
