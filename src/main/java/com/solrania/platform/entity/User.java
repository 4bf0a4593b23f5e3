/*
 * Keeps one shared User instance. Every getUserInfo call reuses it, fills it from UserDao's
 * default user record, then overwrites uweight with the last Physical row for that uid. All
 * callers get the same object, so a later refresh is also seen by earlier holders.
 */
package com.solrania.platform.entity;

import android.content.Context;

import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.dao.user.UserDao;

import java.util.List;

public class User {
	public String udefualt = "";
	public String uaccount = "";
	public String upwd = "";
	public String uid = "";
	public String uname = "";
	public String usex = "";
	public String ubirthday = "";
	public String ucity = "";
	public String uhead = "";
	public float uheight;
	public float uweight;
	public final static String IS_DEFAULT_USER = "1";
	public final static String IS_OTHER_USER = "0";
	private static final long serialVersionUID = 1L;
	private User() {
	}
	private static User user = null;
	/**
	 * 获取用户信息
	 */
	public static User getUserInfo(Context c,String account) {
		if (user == null) {
			user = new User();
		}
		//初始化从数据库数据
		UserDao.getDefaultUserInfo(c, user);
		// This runs after UserDao has filled uid, because the Physical query is keyed on it.
		List<Physical> list = PhysicalDao.queryAll(c, user.uid);
		// With no Physical rows, uweight keeps whatever the shared instance held before, which is
		// 0 on first use.
		if (list.size()>0) {
			user.uweight = list.get(list.size()-1).weight;
		}
		
		return user;
	}
	/**
	 * Same as getUserInfo(c, ""): the String there is only a caller tag and is not read.
	 */
	public static User getUserInfo(Context c) {
		return getUserInfo(c, "");
	}
}
