/*
 * Renders each touch-hour entry as a timeline row showing an avatar, how many times that user
 * cared, and a date and hour header that appears only when the day or hour changes from the row
 * above. Rows read the entry list and the roles map (keyed by user id) from the shared Touchhours
 * object. Tapping an avatar either opens WhoCareMeActivity at once for entries whose touch id is
 * -1, or first posts a JSON request through getData and opens the activity from the server's
 * reply. The context is cast to Activity for the fade transition, so it must be an Activity.
 */
package com.nornedex.care.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.activity.WhoCareMeActivity;
import com.nornedex.care.entity.OtherEntity;
import com.nornedex.care.entity.Touchhours;
import com.nornedex.care.entity.User;
import com.nornedex.care.entity.WhoTouchMe;
import com.nornedex.care.utils.ImageLoaderUtil;
import com.nornedex.care.utils.LoadingDialog;
import com.nornedex.care.utils.TimeUtils;
import com.nornedex.care.utils.ToastUtils;
import com.nornedex.care.utils.Tools;
import com.nornedex.care.variable.GlobalVariables;
import com.nornedex.care.widgets.CircularImage;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgAdapter extends BaseAdapter {

	/**
	 * Source of every row: getTouchhours() supplies the list and getRoles() maps user ids to User
	 * records; a null entity or a null list counts as zero rows.
	 */
	private Touchhours entity;
	/**
	 * Overwritten on each getView call, so it only refers to the row currently being bound; the
	 * click listeners never read it.
	 */
	private Holder holder;
	private Context context;
	private LayoutInflater inflater;

	public MsgAdapter(Context context, Touchhours entity) {
		super();
		this.context = context;
		this.entity = entity;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return entity == null||entity.getTouchhours()==null ? 0 : entity.getTouchhours().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the entry, and getItemId does the same, so item
		// ids are just list indices.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row and cached in the tag; a recycled row keeps
		// its Holder and every visibility it last had, so each bind below must set all the state
		// it relies on.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_msg, null);
			holder = new Holder();
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			holder.tv_current_time = (TextView) convertView
					.findViewById(R.id.tv_current_time);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.iv_ta_name = (CircularImage) convertView
					.findViewById(R.id.iv_ta_name);
			holder.iv_point = (ImageView) convertView.findViewById(R.id.iv_point);
			holder.iv_space_red = (ImageView) convertView
					.findViewById(R.id.iv_space_red);
			holder.ll_space = (LinearLayout) convertView.findViewById(R.id.ll_space);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The user id keys the roles lookup for the avatar and the click handling; the info text
		// joins the fixed prefix, the entry's count and a suffix.
		final int userid = entity.getTouchhours().get(position).getUserid();
		holder.tv_info.setText("牵挂了你" + entity.getTouchhours().get(position).getCount()
				+ "次");

		// Touch id -1 shows the bundled launcher icon; otherwise the role's icon URL is loaded
		// when the roles map holds this user id.
		if (entity.getTouchhours().get(position).getTouchid() == -1) {
			// 官方队员
			holder.iv_ta_name.setImageResource(R.drawable.ic_launcher);
		} else if (entity.getTouchhours().get(position).getTouchid() != -1
				&& entity.getRoles() != null
				&& entity.getRoles().containsKey(userid)) {
			ImageLoader.getInstance().displayImage(
					entity.getRoles().get(userid).getIcon(), holder.iv_ta_name,
					ImageLoaderUtil.getOptions());
		} else {
			// no role entry: the default avatar, not the one a recycled row last showed
			ImageLoader.getInstance().displayImage(null, holder.iv_ta_name,
					ImageLoaderUtil.getOptions());
		}
		// The first row always shows the full header: point, day from part 2 of getLogTime, month
		// from part 1 via getBigMonth, hour from part 3, with the top spacer hidden.
		if (position == 0) {
			holder.ll_space.setVisibility(View.GONE);
			holder.iv_point.setVisibility(View.VISIBLE);
			List<String> times = TimeUtils.getLogTime(entity.getTouchhours()
					.get(position).getTimestampinhour());
			holder.tv_day.setText(times.get(2));
			holder.tv_month.setText(Tools.getBigMonth(times.get(1)));
			holder.tv_day.setVisibility(View.VISIBLE);
			holder.tv_month.setVisibility(View.VISIBLE);
			holder.tv_current_time.setText(times.get(3) + "点");
			holder.tv_current_time.setVisibility(View.VISIBLE);
		} else {
			// Each later row is compared with the one above it: equal parts 0 to 2 mean the same
			// day, so point, day and month are hidden (INVISIBLE keeps their width) and the red
			// spacer shows. For example, two rows both at hour 09 show no hour on the second row,
			// while 09 then 14 shows 14.
			List<String> time_one = TimeUtils.getLogTime(entity.getTouchhours()
					.get(position - 1).getTimestampinhour());
			holder.ll_space.setVisibility(View.VISIBLE);
			List<String> time_two = TimeUtils.getLogTime(entity.getTouchhours()
					.get(position).getTimestampinhour());
			if (time_one.get(0).equals(time_two.get(0))
					&& time_one.get(1).equals(time_two.get(1))
					&& time_one.get(2).equals(time_two.get(2))) {
				// 在于上一条同一个月同一天那么就不显示月份
				holder.iv_point.setVisibility(View.GONE);
				holder.tv_day.setVisibility(View.INVISIBLE);
				holder.tv_month.setVisibility(View.INVISIBLE);
				// 显示开和不显示开也是按照小时来判断的
				holder.iv_space_red.setVisibility(View.VISIBLE);
				if (time_one.get(3).equals(time_two.get(3))) {
					holder.tv_current_time.setVisibility(View.INVISIBLE);
				} else {
					holder.tv_current_time.setVisibility(View.VISIBLE);
				}
			} else {
				// 和上一条不是同一天
				holder.tv_current_time.setVisibility(View.VISIBLE);
				holder.tv_day.setText(time_two.get(2));
				holder.tv_month.setText(Tools.getBigMonth(time_two.get(1)));
				holder.iv_point.setVisibility(View.VISIBLE);
				holder.tv_day.setVisibility(View.VISIBLE);
				holder.tv_month.setVisibility(View.VISIBLE);
				holder.iv_space_red.setVisibility(View.GONE);
			}
			// The hour text is set on every later row, even when hidden, so visibility alone
			// decides whether it appears.
			holder.tv_current_time.setText(time_two.get(3) + "点");
		}

		// Each bind replaces the previous listener, and the handler reads the list at click time
		// using the captured position.
		holder.iv_ta_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Touch id -1 opens the activity without a network call, passing a count of 1 and
				// the entry, plus the User, a notify flag of 1 and a fixed nickname when the roles
				// map holds the user.
				if (entity.getTouchhours().get(position).getTouchid() == -1) {
					Intent intent = new Intent(context,WhoCareMeActivity.class);
					intent.putExtra("count", 1);
					intent.putExtra("entity", entity
							.getTouchhours().get(position));
					if (entity.getRoles() != null && entity
							.getRoles()
							.containsKey(
									entity.getTouchhours().get(position)
											.getUserid())) {
						intent.putExtra(
								"user",
								entity.getRoles().get(
										entity.getTouchhours().get(position)
												.getUserid()));
						intent.putExtra("isnotify", 1);
						intent.putExtra("nickname", "牵挂团队");
					}
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				} else {
					// Any other touch id fetches the counts from the server first.
					getData(entity.getTouchhours().get(position).getTouchid(),
							position);
				}

			}
		});

		return convertView;
	}

	/**
	 * Shows a blocking dialog, then posts {sessionid, id} as UTF-8 JSON; the library calls
	 * onFinish after either success or failure, which closes the dialog in both cases.
	 */
	private void getData(int id, final int position) {

		LoadingDialog.wait(context, "正在获取ta的信息");
		Header[] headers = new BasicHeader[] { new BasicHeader("Content-Type",
				"application/json;charset=utf-8") };
		JSONObject params = new JSONObject();
		try {
			// Reads the session id from GlobalVariables.user, so a signed-in user object must
			// exist before a tap reaches here.
			params.put("sessionid", GlobalVariables.user.getSessionid());
			params.put("id", id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpEntity httpEntity = null;
		try {
			// If encoding throws, httpEntity stays null and the post is sent with that null body.
			httpEntity = new StringEntity(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GlobalVariables.httpClient.post(context, "http://203.0.113.10:8127/touch/get",
				headers, httpEntity, null, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] responseHeaders,byte[] responseBody, Throwable error) {
						// Any failure, whatever the status code, shows the same network toast.
						ToastUtils.GT.showShort(context, "当前无网络或者网络不给力，请检查网络或稍候再试");
					}

			
					@Override
					public void onFinish() {
						super.onFinish();
						LoadingDialog.hidDg();
					}

					@Override
					public void onSuccess(int statusCode, Header[] responseHeaders, byte[] responseBody) {
						if (responseBody != null) {
							String result = new String(responseBody);
							OtherEntity en = new Gson().fromJson(result,
									OtherEntity.class);
							// The reply is parsed with Gson into OtherEntity; an error_code of -1
							// only shows the server's message, and any other value opens the
							// activity.
							if (en.getError_code() == -1) {
								ToastUtils.GT.showShort(context,en.getMessage());
							} else {
								Intent intent = new Intent(context,
										WhoCareMeActivity.class);
								intent.putExtra("entity",entity.getTouchhours().get(position));
								intent.putExtra("count", en.getCount());
								if (entity.getRoles().containsKey(entity.getTouchhours().get(position).getUserid())) {
									User user = entity.getRoles().get(entity.getTouchhours().get(position).getUserid());
									// Writes the day count into the User object kept in the roles
									// map, so the adapter's own data keeps the new value; that
									// same instance is then put in the intent.
									user.setDaycount(en.getDaycount());
									intent.putExtra("user", entity.getRoles().get(entity.getTouchhours().get(position).getUserid()));
									intent.putExtra("isnotify", en.getIsnotify());
									intent.putExtra("nickname", en.getNickname());
								}
								context.startActivity(intent);
								((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
							}
						}
					}
				});
	}

	/**
	 * Caches the row's views so a recycled row skips findViewById.
	 */
	class Holder {
		private TextView tv_day;
		private TextView tv_month;
		private TextView tv_current_time;
		private TextView tv_info;
		private CircularImage iv_ta_name;
		private ImageView iv_space_red;
		private ImageView iv_point;
		private LinearLayout ll_space;
	}

}
