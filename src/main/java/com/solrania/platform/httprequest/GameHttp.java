/*
 * Builds the form requests that push and fetch one user's game records, each carrying the shared
 * token and handed to HttpOpt.sendHttpRequest, so the reply reaches HttpOpt.requestListener tagged
 * GAMEDATA_UP_SUSSCS or GAMEDATA_DOWN_SUSSCS rather than being returned.
 */
package com.solrania.platform.httprequest;

import android.content.Context;

import com.loopj.android.http.RequestParams;

public class GameHttp {
	/**
	 * Values callers may pass as gameType; they go to the server as decimal text, so FIRE is sent
	 * as "1".
	 */
	public final static int FIRE = 1;
	public final static int ROCKET = 2;

	/**
	 * 上传游戏数据
	 * <p>
	 * Title: gameUpload
	 * </p>
	 * 
	 * @param context
	 * @param uid
	 *            用户的id号
	 * @param gameType
	 *            游戏的类型
	 * @param filedata
	 *            上传的游戏数据
	 * @param gameScore
	 *            游戏的分数
	 */
	public static void gameUpload(Context context, String uid, int gameType,
			String filedata, int gameScore) {
		// A score of zero is never sent: it is raised to 1, while any other value, negative ones
		// included, passes unchanged.
		if (gameScore == 0)
			gameScore = 1;
		String url;
		RequestParams params;
		// The path is appended to whatever base getSolraniaURL picks at call time, so a region
		// change takes effect on the next call.
		url = HttpOpt.getSolraniaURL() + "gdata/data-up";
		params = new RequestParams();
		params.put(HttpOpt.TOKEN_STRING, HttpOpt.TOKEN);
		params.put("uid", uid);
		params.put("gametype", gameType + "");
		params.put("filedata", filedata);
		params.put("score", gameScore + "");
		HttpOpt.sendHttpRequest(context, params, url,
				HttpOpt.GAMEDATA_UP_SUSSCS);
	}

	/**
	 * 下载游戏信息
	 * <p>
	 * Title: gameDownLoad
	 * </p>
	 * 
	 * @param context
	 * @param uid
	 *            用户的uid号
	 * @param gameType
	 *            游戏的类型
	 */
	public static void gameDownLoad(Context context, String uid, int gameType) {
		String url;
		RequestParams params;
		// Only uid and gametype select the records to download.
		url = HttpOpt.getSolraniaURL() + "gdata/data-show";
		params = new RequestParams();
		params.put(HttpOpt.TOKEN_STRING, HttpOpt.TOKEN);
		params.put("uid", uid);
		params.put("gametype", gameType + "");
		HttpOpt.sendHttpRequest(context, params, url,
				HttpOpt.GAMEDATA_DOWN_SUSSCS);
	}
}
