/*
 * Hosts two fragments in two frames and routes callbacks to them. onCreate builds a SlidingMenu
 * over the frames and adds the fragments only on a fresh start, and switchContent replaces the
 * content fragment. onReceive and onActivityResult forward to whichever single listener was set
 * last, so setting a new one drops the old one.
 */
package com.solrania.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.Packet;
import com.solrania.platform.fragment.MenuMainFragment;
import com.solrania.platform.fragment.version2.MainFragment;

/**
 * The older main screen: the side menu (MenuMainFragment) in menu_frame and the page it chose in
 * content_frame, the health page (MainFragment) at first. Only one of the two frames shows at a
 * time; getSlidingMenu().toggle() swaps them. Bluetooth results and the head photo results that
 * reach this activity are handed on to the page that registered for them.
 */
public class Main extends BaseActivity {

	/**
	 * Receives the Bluetooth results that arrive at this activity.
	 */
	public interface ReceiveListener {
		void onReceive(int what, Packet packet);
	}

	/**
	 * Receives the results of Head's camera (7), gallery (8) and crop (9) requests, which Head
	 * starts from this activity.
	 */
	public interface ResultListener {
		void onPhotoZoom(Intent data);

		void onPictures(Intent data);

		void onPhotoEnd();
	}

	/**
	 * The side menu: shows either the menu or the content.
	 */
	public static class SlidingMenu {
		/**
		 * Both views are switched between VISIBLE and GONE, never INVISIBLE, so the hidden frame
		 * takes no space.
		 */
		private View menu;
		private View content;

		public SlidingMenu(View menu, View content) {
			this.menu = menu;
			this.content = content;
		}

		/**
		 * The state is read from the menu view's visibility rather than a stored flag.
		 */
		public boolean isMenuShowing() {
			return menu.getVisibility() == View.VISIBLE;
		}

		public void showMenu() {
			menu.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
		}

		public void showContent() {
			content.setVisibility(View.VISIBLE);
			menu.setVisibility(View.GONE);
		}

		/**
		 * Example: with the menu visible, toggle shows the content and hides the menu; called
		 * again, it shows the menu once more.
		 */
		public void toggle() {
			if (isMenuShowing()) {
				showContent();
			} else {
				showMenu();
			}
		}
	}

	private SlidingMenu slidingMenu;
	private ReceiveListener receiveListener;
	private ResultListener resultListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version2_activity_main);
		slidingMenu = new SlidingMenu(findViewById(R.id.menu_frame), findViewById(R.id.content_frame));
		// On a recreated activity the fragment manager restores both fragments itself; replacing
		// them again here would put fresh instances in place of the restored ones and lose their
		// state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new MenuMainFragment())
					.replace(R.id.content_frame, new MainFragment()).commit();
		}
		// Runs on every create, also after recreation, so the screen always starts with the
		// content shown and the menu closed.
		slidingMenu.showContent();
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * Shows fragment in the content frame and closes the menu.
	 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
				.commit();
		slidingMenu.showContent();
	}

	public void setReceiveListener(ReceiveListener receiveListener) {
		this.receiveListener = receiveListener;
	}

	public void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;
	}

	@Override
	public void onReceive(int what, Packet paket) {
		// The base class handles the packet first, and the registered page sees it afterwards.
		super.onReceive(what, paket);
		if (receiveListener != null) {
			receiveListener.onReceive(what, paket);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed requests, and results that arrive while no listener is set, are
		// dropped without notice.
		if (resultCode != RESULT_OK || resultListener == null) {
			return;
		}
		switch (requestCode) {
		case 7:
			resultListener.onPhotoZoom(data);
			break;
		case 8:
			resultListener.onPictures(data);
			break;
		case 9:
			// onPhotoEnd takes no argument, so the crop result's Intent is not passed on.
			resultListener.onPhotoEnd();
			break;
		default:
			break;
		}
	}
}
