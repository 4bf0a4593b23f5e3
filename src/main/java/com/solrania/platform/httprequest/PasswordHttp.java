/*
 * Drives password recovery in three steps: forgetPass asks for a code to be sent by email or sms,
 * codeCheck posts that code with a stoken, and passReset posts the new password twice under a
 * stoken. Each step's reply reaches HttpOpt.requestListener under its own PASSRIND code, and the
 * steps are not chained here, so the caller reads stoken from a server reply and passes it into
 * the next call.
 */
package com.solrania.platform.httprequest;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.solrania.platform.util.MD5;

public class PasswordHttp {
	
	/**
	 * 忘记密码
	 * <p>
	 * Title: forgetPass
	 * </p>
	 * 
	 * @param context
	 * @param account //用户名或邮箱
	 * @param stype //信息的类型（验证码发送方式）email或sms
	 */
	public static void forgetPass(Context context, String account,
			String stype) {
		RequestParams params;
		String url;
		url = HttpOpt.getSolraniaURL() + HttpOpt.Solrania_LM_passfind_forgetPass;
		params = new RequestParams();
		params.put(HttpOpt.TOKEN_STRING, HttpOpt.TOKEN);
		params.put("account", account);
		params.put("stype", stype);
		HttpOpt.sendHttpRequest(context, params, url, HttpOpt.PASSRIND_FORGET_PASS);
	}
	
	
	/**
	 * 找回密码验证
	 * <p>
	 * Title: codeCheck
	 * </p>
	 * 
	 * @param context
	 * @param account //用户名或邮箱
	 * @param valcode //验证码
	 * @param stoken //系统返回令牌
	 * @param stype
	 */	
	public static void codeCheck(Context context, String account,
			String valcode, String stoken, String stype) {
		RequestParams params;
		String url;
		url = HttpOpt.getSolraniaURL() + HttpOpt.Solrania_LM_passfind_codeCheck;
		params = new RequestParams();
		params.put(HttpOpt.TOKEN_STRING, HttpOpt.TOKEN);
		params.put("account", account);
		params.put("valcode", valcode);
		params.put("stoken", stoken);
		params.put("stype", stype);
		HttpOpt.sendHttpRequest(context, params, url, HttpOpt.PASSRIND_CODE_CHECK);
	}
	
	
	/**
	 * 找回密码重置
	 * <p>
	 * Title: passReset
	 * </p>
	 * 
	 * @param context
	 * @param account //用户名或邮箱
	 * @param passwd //密码（中间包含大小写字母、数字和下划线）
	 * @param passwd2 //确认密码(中间包含大小写字母、数字和下划线)
	 * @param stoken //系统返回令牌
	 * @param stype	//验证码发送方式(sms/email)
	 */
	public static void passReset(Context context, String account,
			String passwd, String passwd2, String stoken, String stype) {
		RequestParams params;
		String url;
		url = HttpOpt.getSolraniaURL() + HttpOpt.Solrania_LM_Passfind_passReset;
		params = new RequestParams();
		params.put(HttpOpt.TOKEN_STRING, HttpOpt.TOKEN);
		params.put("account", account);
		// Both entries are hashed here, so callers pass plain text; equal inputs give equal
		// hashes, and a mismatch between pass and pass2 is still a mismatch after hashing.
		params.put("pass", MD5.getMD5(passwd));//passwd is no md5
		params.put("pass2", MD5.getMD5(passwd2));//passwd2 is no md5
		params.put("stoken", stoken);
		params.put("stype", stype);
		HttpOpt.sendHttpRequest(context, params, url, HttpOpt.PASSRIND_PASS_RESET);
	}
}
