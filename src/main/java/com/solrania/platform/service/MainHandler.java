/*
 * Forwards messages to a Handler supplied by setMainHandler; until one is set,
 * SendMessageToMainLooper drops every message.
 */
package com.solrania.platform.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solrania.platform.common.Packet;

public class MainHandler extends Handler {

	private Handler mainHandler = null;
	/**
	 * 消息发送
	 * 
	 * @param what
	 *            消息类型
	 * @param data
	 *            传输数据
	 */
	public void SendMessageToMainLooper(int what, int arg1, int arg2, Packet data) {
		if (mainHandler != null) {
			// With no packet only the type is sent and arg1 and arg2 are lost; otherwise the
			// packet travels in the message data under the key packet.
			if (data == null) {
				mainHandler.sendEmptyMessage(what);
			} else {
				Message msg = mainHandler.obtainMessage(what, arg1, arg2);
				Bundle bundle = new Bundle();
				bundle.putParcelable("packet", data);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		}
	}

	public Handler getMainHandler() {
		return mainHandler;
	}

	public void setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}
}
