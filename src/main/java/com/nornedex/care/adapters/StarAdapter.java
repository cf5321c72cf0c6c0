/*
 * Shows a ranking row for each StarRanks entry. The name and main icon come from the global
 * relationShip map keyed by star id, and up to three small "selfrank" icons are shown in reverse
 * list order. Any of the four images opens StarDetailActivity with the star's id, icon and name,
 * taken from the same map lookup made when the row was bound.
 */
package com.nornedex.care.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.activity.StarDetailActivity;
import com.nornedex.care.entity.StarRanks;
import com.nornedex.care.entity.User;
import com.nornedex.care.utils.ImageLoaderUtil;
import com.nornedex.care.variable.GlobalVariables;
import com.nornedex.care.widgets.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StarAdapter extends BaseAdapter {

	private Context context;
	private List<StarRanks> entity;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView, so it refers only to the row being bound.
	 */
	private Holder holder;

	public StarAdapter(Context context, List<StarRanks> list) {
		super();
		this.context = context;
		this.entity = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row reuses its cached Holder, so every text, image and visibility set below
		// must be set again on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_star, null);
			holder = new Holder();
			holder.iv_img = (CircularImage) convertView.findViewById(R.id.iv_img);
			holder.iv_icon1 = (CircularImage) convertView.findViewById(R.id.iv_icon1);
			holder.iv_icon2 = (CircularImage) convertView.findViewById(R.id.iv_icon2);
			holder.iv_icon3 = (CircularImage) convertView.findViewById(R.id.iv_icon3);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Star ids found in the global relationShip map show that user's name and icon URL;
		// unknown ids show the launcher icon and the anonymous label. Both branches show the
		// count.
		if (GlobalVariables.relationShip
				.containsKey(entity.get(position).getStarid())) {
			holder.tv_point.setText(entity.get(position).getCount() + "");
			holder.tv_name.setText(GlobalVariables.relationShip.get(
					entity.get(position).getStarid()).getName());
			ImageLoader.getInstance().displayImage(
					GlobalVariables.relationShip.get(
							entity.get(position).getStarid()).getIcon(),
					holder.iv_img, ImageLoaderUtil.getOptions());
		} else {
			holder.iv_img.setImageResource(R.drawable.ic_launcher);
			holder.tv_name.setText("匿名");
			holder.tv_point.setText(entity.get(position).getCount() + "");
		}
		// The selfrank list fills the icons from its end: one item goes to icon1; two items [a, b]
		// put b in icon1 and a in icon2; three or more put item 2, 1 and 0 in icons 1, 2 and 3,
		// ignoring anything past index 2.
		if (entity.get(position).getSelfrank() != null && entity.get(position).getSelfrank().size() !=0) {
			if (entity.get(position).getSelfrank().size() == 1) {
				holder.iv_icon1.setVisibility(View.VISIBLE);
				holder.iv_icon2.setVisibility(View.INVISIBLE);
				holder.iv_icon3.setVisibility(View.INVISIBLE);
				ImageLoader.getInstance().displayImage(
						entity.get(position).getSelfrank().get(0),
						holder.iv_icon1, ImageLoaderUtil.getOptions());
			} else if (entity.get(position).getSelfrank().size() == 2) {
				holder.iv_icon1.setVisibility(View.VISIBLE);
				holder.iv_icon2.setVisibility(View.VISIBLE);
				holder.iv_icon3.setVisibility(View.INVISIBLE);
				ImageLoader.getInstance().displayImage(
						entity.get(position).getSelfrank().get(1),
						holder.iv_icon1, ImageLoaderUtil.getOptions());
				ImageLoader.getInstance().displayImage(
						entity.get(position).getSelfrank().get(0),
						holder.iv_icon2, ImageLoaderUtil.getOptions());
			} else {
				holder.iv_icon1.setVisibility(View.VISIBLE);
				holder.iv_icon2.setVisibility(View.VISIBLE);
				holder.iv_icon3.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						entity.get(position).getSelfrank().get(2),
						holder.iv_icon1, ImageLoaderUtil.getOptions());
				ImageLoader.getInstance().displayImage(
						entity.get(position).getSelfrank().get(1),
						holder.iv_icon2, ImageLoaderUtil.getOptions());
				ImageLoader.getInstance().displayImage(
						entity.get(position).getSelfrank().get(0),
						holder.iv_icon3, ImageLoaderUtil.getOptions());
			}
		}else{
			// A null or empty selfrank list hides all three icons; their old images are left in
			// place but are not visible.
			holder.iv_icon1.setVisibility(View.INVISIBLE);
			holder.iv_icon2.setVisibility(View.INVISIBLE);
			holder.iv_icon3.setVisibility(View.INVISIBLE);
		}
		// A star missing from the map opens with no icon or name, as its row shows it (匿名)
		final User user = GlobalVariables.relationShip.containsKey(entity.get(position).getStarid())
				? GlobalVariables.relationShip.get(entity.get(position).getStarid()) : new User();
		// All four listeners start the same detail screen. They read the star id from the list at
		// click time, but the User captured at bind time.
		holder.iv_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						StarDetailActivity.class)
						.putExtra("id", entity.get(position).getStarid())
						.putExtra("icon", user.getIcon())
						.putExtra("name", user.getName()));
			}
		});
		holder.iv_icon1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						StarDetailActivity.class)
						.putExtra("id", entity.get(position).getStarid())
						.putExtra("icon", user.getIcon())
						.putExtra("name", user.getName()));
			}
		});
		holder.iv_icon2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						StarDetailActivity.class)
						.putExtra("id", entity.get(position).getStarid())
						.putExtra("icon", user.getIcon())
						.putExtra("name", user.getName()));
			}
		});
		holder.iv_icon3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						StarDetailActivity.class)
						.putExtra("id", entity.get(position).getStarid())
						.putExtra("icon", user.getIcon())
						.putExtra("name", user.getName()));
			}
		});
		return convertView;
	}

	class Holder {
		private TextView tv_name, tv_point;
		private CircularImage iv_img, iv_icon1, iv_icon2, iv_icon3;
	}

}
