// Stand-in for the partner SDK, which no registry serves.
package com.pridarix.upplatformsdk.api;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The partner's REST calls, answered by the app's own server base (see ApiManager).
 */
public interface RestApiInterface {

	/**
	 * Creates a meal event from the fields in params, sent as a JSON body.
	 */
	@POST("/meal/events")
	void createMealEvent(@Query("version") String version, @Body Map<String, Object> params,
			Callback<Object> callback);
}
