/*
 * Fills a list with one row per ActionEntity, showing its icon, main title and subtitle. Row views
 * are reused through a Holder kept in each view's tag. The adapter keeps the caller's list itself
 * rather than a copy.
 */
package com.nornedex.care.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.entity.ActionEntity;
import com.nornedex.care.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的活动列表：图标、主标题、副标题
 */
public class MyActionAdapter extends BaseAdapter {

	private List<ActionEntity> list;
	private LayoutInflater inflater;

	public MyActionAdapter(Context context, List<ActionEntity> list) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are not asked for any position.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Views are inflated and looked up only for a new row; a recycled row reuses the Holder
		// from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_myaction, parent, false);
			holder = new Holder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ActionEntity entity = list.get(position);
		holder.tv_title.setText(entity.getMaintitle());
		holder.tv_detail.setText(entity.getSubtitle());
		// Called on every bind, so a reused row starts loading this item's icon instead of keeping
		// the previous item's image.
		ImageLoader.getInstance().displayImage(entity.getIcon(), holder.iv_icon,
				ImageLoaderUtil.getOptions());
		return convertView;
	}

	private static class Holder {
		private ImageView iv_icon;
		private TextView tv_title, tv_detail;
	}
}
