/*
 * Receives the packets that PlatApp's handler unpacks, together with the message code.
 */
package com.solrania.platform.common;

public interface IplatCallback {
	void onReceive(int what, Packet pt);
}
