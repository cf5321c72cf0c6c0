/*
 * Fills a one-text-line list in one of two modes chosen by constructor: the two-argument form
 * shows the names of the given users, and the context-only form sets status to 1 and shows the
 * fixed Constant.RELATIONSHIPS labels instead.
 */
package com.nornedex.care.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.entity.User;
import com.nornedex.care.variable.Constant;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
	private Context context;
	private List<User> entity;
	private Holder holder;
	private LayoutInflater inflater;
	/**
	 * 1 selects the fixed relationship labels; the default 0 selects the user list.
	 */
	private int status;

	public SearchAdapter(Context context, List<User> entity) {
		super();
		this.context = context;
		this.entity = entity;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public SearchAdapter(Context context) {
		super();
		status = 1;
		this.context = context;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Relationship mode counts the constant array, so a null user list does not matter there;
		// user mode treats a null list as empty.
		return status == 1 ? Constant.RELATIONSHIPS.length : entity == null ? 0
				: entity.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search, null);
			holder = new Holder();
			holder.tv_item1 = (TextView) convertView.findViewById(R.id.tv_item1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The same status check as getCount picks the label source, so positions always fall
		// within whichever source was counted.
		if (status == 1) {
			holder.tv_item1.setText(Constant.RELATIONSHIPS[position]);
		} else {
			holder.tv_item1.setText(entity.get(position).getName());
		}
		return convertView;
	}

	class Holder {
		private TextView tv_item1;
	}

}
