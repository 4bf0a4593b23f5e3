/*
 * Serializable entry for an account list; type starts as ACCOUT_TYPE and is set to ADD_TYPE for
 * the other kind of entry.
 */
package com.solrania.platform.entity;

import java.io.Serializable;

public class UserManager implements Serializable{
	public String  uid;
	public String name;
	public String headPath;
	public String password;
	public String account;
	//0为用户的条目，1为添加按钮的条目
	public int type = ACCOUT_TYPE;
	public static final int ACCOUT_TYPE = 0;
	public static final int ADD_TYPE = 1;
	
}
