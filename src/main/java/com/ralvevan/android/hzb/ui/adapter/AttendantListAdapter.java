/*
 * Shows a list of User entries with one row per user, each row displaying only the user's name;
 * tapping a row is reported as handled and nothing else happens.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.util.ThemeUtils;

public class AttendantListAdapter extends ItemListAdapter<User> {

	public AttendantListAdapter(BaseActivity activity) {
		super(activity);
	}

	@Override
	protected boolean onItemClick(int viewType, User item, int pos, View view) {
		return true;
	}

	@Override
	protected ItemHolder createViewHolder(int viewType) {
		return new AttendantViewHolder(viewType);
	}

	private class AttendantViewHolder extends ItemHolder {

		private View view;
		private TextView nameView;

		protected AttendantViewHolder(int viewType) {
			super(viewType);
		}

		@Override
		public @android.support.annotation.NonNull View onCreateView(LayoutInflater inflater, ViewGroup parent) {
			// Inflates with ThemeUtils' inflater instead of the one passed in, with no parent, and
			// keeps the name TextView so onBindItem can set text without looking it up again.
			view = ThemeUtils.getThemeLayoutInflater().inflate(R.layout.view_attendant_item, null);
			nameView = (TextView) view.findViewById(R.id.user_name);
			return view;
		}

		@Override
		public void onBindItem(@android.support.annotation.NonNull User user) {			
			nameView.setText(user.getName());
		}

	}

}
