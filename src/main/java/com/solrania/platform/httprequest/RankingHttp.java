/*
 * Requests the ranking list for one user, posting the shared token, the uid and the client's last
 * update date; the reply reaches HttpOpt.requestListener tagged RANKING_SHOW_LIST.
 */
package com.solrania.platform.httprequest;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.solrania.platform.entity.User;

/**
 * 从网络上排名信息
 */
public class RankingHttp {
	/**
	 * 获取排名信息
	 * <p>Title: getRanking</p>
	 * @param context
	 * @param user //用户
	 * @param date //客户端最后更新时间
	 */
	public static void getRanking(Context context, User user, String date) {
		String url;
		RequestParams params;
		url = HttpOpt.getSolraniaURL() + HttpOpt.Solrania_LM_download_RankingData;
		params = new RequestParams();
		params.put(HttpOpt.TOKEN_STRING, HttpOpt.TOKEN);
		params.put("uid", user.uid);
		params.put("date", date);
		HttpOpt.sendHttpRequest(context, params, url, HttpOpt.RANKING_SHOW_LIST);
	}
}
