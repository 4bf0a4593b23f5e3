/*
 * Serializable record of six string fields, each starting as an empty string rather than null.
 */
package com.solrania.platform.entity;

import java.io.Serializable;

public class Hardware implements Serializable {

    private static final long serialVersionUID = 1L;

    public String date="";
    public String type="";
    public String name="";
    public String address="";
    public String responseType="";
    public String progressState="";

}
