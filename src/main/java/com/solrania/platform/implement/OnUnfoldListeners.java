/*
 * Holds one OnUnfoldListener in a static field shared by the whole process. setReceiveListener
 * replaces it, and getReceiveListener, though called on an instance, returns that same shared
 * value.
 */
package com.solrania.platform.implement;

public class OnUnfoldListeners {
	// 事件接口
	public interface OnUnfoldListener {
		public void onUnfold();
	}

	public static OnUnfoldListener onUnfoldListener = null;

	public OnUnfoldListener getReceiveListener() {
		return onUnfoldListener;
	}

	public static void setReceiveListener(
			OnUnfoldListener onUnfoldListeners) {
		OnUnfoldListeners.onUnfoldListener = onUnfoldListeners;
	}
}
