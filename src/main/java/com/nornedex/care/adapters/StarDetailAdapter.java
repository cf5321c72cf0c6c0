/*
 * Lists users in rank order, showing a 1-based rank number, the count with a suffix, a name (or
 * the anonymous label when the name is empty) and an icon loaded by URL.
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
import com.nornedex.care.utils.ImageLoaderUtil;
import com.nornedex.care.utils.Tools;
import com.nornedex.care.widgets.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StarDetailAdapter extends BaseAdapter {

	private Context context;
	private List<User> entity;
	private Holder holder;
	/**
	 * Each row is inflated from item_star_detail; convertView is reused when the list recycles
	 * rows.
	 */
	private LayoutInflater inflater;

	public StarDetailAdapter(Context context, List<User> entity) {
		super();
		this.context = context;
		this.entity = entity;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return entity == null ? 0 : entity.size();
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
		// New rows cache their four views in a Holder tag; recycled rows reuse it, so every field
		// below is set on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_star_detail, null);
			holder = new Holder();
			holder.iv_ta_name = (CircularImage) convertView
					.findViewById(R.id.iv_ta_name);
			holder.tv_item_ranking_name = (TextView) convertView
					.findViewById(R.id.tv_item_ranking_name);
			holder.tv_item_ranking_count = (TextView) convertView
					.findViewById(R.id.tv_item_ranking_count);
			holder.tv_item_ranking_number = (TextView) convertView
					.findViewById(R.id.tv_item_ranking_number);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The rank comes from the list position, not the data, so position 0 shows 1; the list
		// must already be sorted.
		holder.tv_item_ranking_number.setText((position + 1) + "");
		holder.tv_item_ranking_count.setText(entity.get(position).getCount()
				+ "次");
		// Tools.isNull decides the anonymous fallback, so an empty or null name still shows the
		// anonymous label.
		if(Tools.isNull(entity.get(position).getName())){
			holder.tv_item_ranking_name.setText("匿名");
		}else{
			holder.tv_item_ranking_name.setText(entity.get(position).getName());
		}
		// The icon is loaded on every bind, replacing whatever a recycled row last showed.
		ImageLoader.getInstance().displayImage(entity.get(position).getIcon(),
				holder.iv_ta_name, ImageLoaderUtil.getOptions());
		return convertView;
	}

	class Holder {
		private CircularImage iv_ta_name;
		private TextView tv_item_ranking_number, tv_item_ranking_name,
				tv_item_ranking_count;
	}

}
