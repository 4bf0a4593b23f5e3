/*
 * Passes each HTTP reply on to the listener that HttpOpt held when watch was called, then records
 * the reply's code. Because the code is recorded only after the screen has handled the reply, a
 * test that sees got return true knows the screen is done with it. Only successes are recorded;
 * failures are passed on without being counted.
 */
package com.solrania.platform;

import com.solrania.platform.httprequest.HttpOpt;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the replies that reach the screen now listening (HttpOpt.requestListener) and hands each
 * on to it unchanged, so a test can wait for a reply that changes nothing on the screen.
 */
public final class Replies implements HttpOpt.RequestListener {
	private final HttpOpt.RequestListener screen;
	private final List<Integer> codes = new ArrayList<Integer>();

	private Replies(HttpOpt.RequestListener screen) {
		this.screen = screen;
	}

	public static Replies watch() {
		// The listener in place at this moment is the one replies are forwarded to, so watch must
		// be called once the screen under test is listening.
		Replies r = new Replies(HttpOpt.requestListener);
		HttpOpt.setUserListener(r);
		return r;
	}

	public synchronized boolean got(int code) {
		return codes.contains(code);
	}

	public synchronized int count(int code) {
		// Counts repeats, so two successful replies with the same code give 2.
		int n = 0;
		for (int c : codes) {
			n += c == code ? 1 : 0;
		}
		return n;
	}

	@Override
	public void onSuccess(JSONArray array, int code) {
		screen.onSuccess(array, code);
		// The list is shared with the test thread, which reads it through the synchronized
		// methods.
		synchronized (this) {
			codes.add(code);
		}
	}

	@Override
	public void onSuccess(JSONObject obj, int code) {
		screen.onSuccess(obj, code);
		synchronized (this) {
			codes.add(code);
		}
	}

	@Override
	public void onFailure(int code) {
		screen.onFailure(code);
	}
}
