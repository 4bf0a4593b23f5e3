/*
 * Sends a POST and returns the response entity. The form overload encodes name/value pairs as a
 * UTF-8 form body and passes it to the entity overload. Each call builds its own client with both
 * timeouts taken from TIMEOUT, so calls share no state.
 */
package com.solrania.platform.util;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * POST请求。超时抛出ConnectTimeoutException，连不上服务器抛出ConnectException，由调用者处理。
 */
public class HttpUtils {
	/**
	 * 连接和读取超时，与HttpOpt.TIMEOUT相同
	 */
	private static final int TIMEOUT = 8 * 1000;

	/**
	 * POST entity到url，返回响应的entity
	 */
	public static HttpEntity getEntity(String url, HttpEntity entity)
			throws IOException {
		// The connect timeout limits opening the connection, and the socket timeout limits each
		// wait for data; both are 8000 ms.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(params);
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		// The status code is not examined: whatever body the server sends is handed back, and it
		// is null when the response has none.
		HttpResponse response = client.execute(post);
		return response.getEntity();
	}

	/**
	 * 以UTF-8表单POST参数到url，返回响应的entity
	 */
	public static HttpEntity getEntity(String url, List<NameValuePair> pairs)
			throws IOException {
		return getEntity(url, new UrlEncodedFormEntity(pairs, "UTF-8"));
	}
}
