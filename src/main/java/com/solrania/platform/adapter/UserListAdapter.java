/*
 * Builds two kinds of row from the caller's UserManager list. getItemViewType maps ADD_TYPE to 1
 * and every other type to 0, so the list view recycles each kind only into rows of the same kind.
 * getView branches on the same test. It returns the add row with nothing bound, and for account
 * rows it binds the head image, name and account, plus a tick that compares the row's uid with the
 * uid of the User given at construction.
 */
package com.solrania.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrania.platform.R;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.UserManager;
import com.solrania.platform.util.CtUtils;

import java.util.List;

/**
 * Stored accounts in the settings screen. Rows of type UserManager.ACCOUT_TYPE show head, name and
 * account, with a tick on the signed-in user; the UserManager.ADD_TYPE row is the "add user" row.
 * The list is the caller's own, so changes to it show after notifyDataSetChanged.
 */
public class UserListAdapter extends BaseAdapter {
	private List<UserManager> list;
	private User user;
	private LayoutInflater inflater;

	public UserListAdapter(Context context, List<UserManager> list, User user) {
		this.list = list;
		this.user = user;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover both values getItemViewType returns, 0 and 1; adding a third row kind means
		// raising this number.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Uses the same test as getView, so a recycled convertView always has the layout its
		// branch expects. If the two disagreed, an add row with no ViewHolder tag could reach the
		// account branch.
		return list.get(position).type == UserManager.ADD_TYPE ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserManager userManager = list.get(position);
		if (userManager.type == UserManager.ADD_TYPE) {
			if (convertView == null) {
				// Inflated with the parent but not attached to it, so the list view's layout
				// parameters apply; the add row has no data to bind.
				convertView = inflater.inflate(R.layout.version2_list_item_user_add, parent, false);
			}
			return convertView;
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.version2_list_item_user_list, parent, false);
			holder = new ViewHolder();
			holder.user_icon = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.user_list_name = (TextView) convertView.findViewById(R.id.user_list_name);
			holder.user_list_account = (TextView) convertView.findViewById(R.id.user_list_account);
			holder.user_gou = (ImageView) convertView.findViewById(R.id.user_gou);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// headPath is an "assets://" or "file://" address, as UserDao.getAllUser builds it
		ImageLoader.getInstance().displayImage(userManager.headPath, holder.user_icon,
				CtUtils.showDefaultHead());
		// Name and account are rebound on each call, since a recycled account row still shows the
		// previous user.
		holder.user_list_name.setText(userManager.name);
		holder.user_list_account.setText(userManager.account);
		// user is the shared User instance that User.getUserInfo reloads in place, so the tick
		// follows an account switch
		if (userManager.uid != null && userManager.uid.equals(user.uid)) {
			// Example: with rows of uid "a" and "b" and user.uid "b", only the second row is
			// ticked. A row whose uid is null is never ticked. user itself must not be null,
			// because its uid is read.
			holder.user_gou.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so name and account keep their place whether or not the
			// tick shows.
			holder.user_gou.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView user_icon;
		TextView user_list_name;
		TextView user_list_account;
		ImageView user_gou;
	}
}
