// Stand-in for the partner SDK, which no registry serves.
package com.pridarix.upplatformsdk.api;

import com.solrania.platform.httprequest.HttpOpt;

import retrofit.Endpoint;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Builds the partner's REST interface on the app's own server base, which follows the region
 * chosen in HttpOpt at each call.
 */
public class ApiManager {
	private static final AccessTokenInterceptor requestInterceptor = new AccessTokenInterceptor();
	private static RestApiInterface restApiInterface;

	public static AccessTokenInterceptor getRequestInterceptor() {
		return requestInterceptor;
	}

	public static synchronized RestApiInterface getRestApiInterface() {
		if (restApiInterface == null) {
			RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(new Endpoint() {
				@Override
				public String getUrl() {
					return HttpOpt.getSolraniaURL();
				}

				@Override
				public String getName() {
					return "solrania";
				}
			}).setRequestInterceptor(requestInterceptor).build();
			restApiInterface = restAdapter.create(RestApiInterface.class);
		}
		return restApiInterface;
	}

	/**
	 * Sends the access token, once set, as a bearer token with every request.
	 */
	public static class AccessTokenInterceptor implements RequestInterceptor {
		private String accessToken;

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		@Override
		public void intercept(RequestFacade request) {
			if (accessToken != null) {
				request.addHeader("Authorization", "Bearer " + accessToken);
			}
		}
	}
}
