/*
 * Builds the account requests (login, email and phone registration, and a phone check) as form
 * parameters. Each one goes to HttpOpt.sendHttpRequest with its own result code, and that code is
 * how callers tell the replies apart. saveinfo instead stores a User locally through
 * UserInfoSaveAsyncTask and makes no network call.
 */
package com.solrania.platform.httprequest;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.solrania.platform.async.UserInfoSaveAsyncTask;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.MD5;

public class UserHttp {

    public static void loginUser(Context context, User user) {
        String URL = HttpOpt.getSolraniaURL() + "users/login";
        RequestParams params = new RequestParams();
        params.put("token", HttpOpt.TOKEN);
        params.put("uaccount", user.uaccount);
        // upwd goes out exactly as held in user.upwd, whereas both registration calls hash it with
        // MD5.getMD5 first.
        params.put("upwd", user.upwd);
        params.put("ptype", "1101818760");
        params.put("ptoken", "");
        HttpOpt.sendHttpRequest(context,params, URL, HttpOpt.USER_LOGIN);
    }

    public static void registerUserForEmail(Context context, User user) {
        String URL = HttpOpt.getSolraniaURL() + "users/register";
        RequestParams params = new RequestParams();
        params.put("token", HttpOpt.TOKEN);
        params.put("uaccount", user.uaccount);
        params.put("upwd", MD5.getMD5(user.upwd));
        params.put("uname", user.uname);
        params.put("flag", "mail");
        params.put("ptype", "1101818760");
        params.put("ptoken", "");
        HttpOpt.sendHttpRequest(context,params, URL, HttpOpt.USER_REGISTERE);
    }
    /**
     * Differs from the email form in the endpoint users/reg-user, the flag tel and the extra
     * valcode and valtoken fields; the reply comes back under USER_REGISTERP.
     */
    public static void registerUserForPhone(Context context, User user, String valcode, String valtoken) {
        String URL = HttpOpt.getSolraniaURL() + "users/reg-user";
        RequestParams params = new RequestParams();
        params.put("token", HttpOpt.TOKEN);
        params.put("uaccount", user.uaccount);
        params.put("upwd", MD5.getMD5(user.upwd));
        params.put("uname", user.uname);
        params.put("flag", "tel");
        params.put("ptype", "1101818760");
        params.put("ptoken", "");
        params.put("valcode", valcode);
        params.put("valtoken", valtoken);
        HttpOpt.sendHttpRequest(context,params, URL, HttpOpt.USER_REGISTERP);
    }

    /**
     * Only the token and the number are sent; the reply arrives under USER_CHECKPHONE.
     */
    public static void registerCheckPhone(Context context, String phonenum) {
        String URL = HttpOpt.getSolraniaURL() + "users/check-phone";
        RequestParams params = new RequestParams();
        params.put("token", HttpOpt.TOKEN);
        params.put("phonenum", phonenum);
        HttpOpt.sendHttpRequest(context,params, URL, HttpOpt.USER_CHECKPHONE);
    }

    /**
     * isNewUser is forwarded to the task unchanged, and the save finishes after this method has
     * returned.
     */
    public static void saveinfo(Context context, User user, boolean isNewUser) {
        UserInfoSaveAsyncTask task = new UserInfoSaveAsyncTask(user, context,
                isNewUser);
        task.execute();// 异步保存到数据库
    }

}
