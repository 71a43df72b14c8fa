/*
 * Shows PeopleInClass entries in a plain list, one row per entry, with an avatar and the entry's
 * name. getView reuses rows through a ClassViewHolder kept in each row's tag. It loads the avatar
 * with Picasso when a URL is present and otherwise shows the default avatar, and it hides the
 * school and area fields on every bind. setData swaps the backing list, which getCount, getItem
 * and getView read on each call.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.PeopleInClass;
import com.ralvevan.android.hzb.ui.widget.CircularImageView;

import java.util.List;

public class ClassListAdapter extends BaseAdapter {

	private Context context;
	private List<PeopleInClass> classes;
	private LayoutInflater inflater;
	
	public ClassListAdapter(Context context, List<PeopleInClass> classes) {
		this.context = context;
		this.classes = classes;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Only replaces the list reference and does not call notifyDataSetChanged, so the caller
	 * decides when the list redraws.
	 */
	public void setData(List<PeopleInClass> classes) {
		this.classes = classes;
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an entry's id changes whenever entries before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ClassViewHolder();
			convertView = inflater.inflate(R.layout.item_contract_class,
					parent, false);
			viewHolder.avatar = (CircularImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.className = (TextView) convertView
					.findViewById(R.id.tv_class_name);
			viewHolder.schoolName = (TextView) convertView.findViewById(R.id.tv_school_name);
			viewHolder.classArea = (TextView) convertView.findViewById(R.id.tv_class_area);
			// The holder is stored in the tag so a recycled convertView skips the findViewById
			// lookups above.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ClassViewHolder) convertView.getTag();
		}
		PeopleInClass pic = classes.get(position);
		if (!TextUtils.isEmpty(pic.getAvatar())) {
			com.squareup.picasso.Picasso.with(context).load(pic.getAvatar()).into(viewHolder.avatar);
		} else {
			viewHolder.avatar.setImageResource(R.drawable.ic_default_avatar);
		}
		viewHolder.className.setText(pic.getName());
		// Both fields are hidden on every bind, recycled rows included, so they never show in this
		// list.
		viewHolder.schoolName.setVisibility(View.GONE);
		viewHolder.classArea.setVisibility(View.GONE);
		return convertView;
	}

	public static class ClassViewHolder {
		CircularImageView avatar;
		TextView className;
		TextView schoolName;
		TextView classArea;
	}

}
