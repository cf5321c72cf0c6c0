/*
 * Builds the app's pop-up UI: animated dialogs on one shared NiftyDialogBuilder, full-screen
 * PopupWindows kept in one static field, a year/month/day wheel picker, and off-screen layouts
 * rendered into share bitmaps. Every dialog method calls createDialog first, then shows the
 * builder, sets a freshly inflated layout into it and wires the caller's listeners to its views.
 * Every popup method needs an Activity context, builds a new PopupWindow and overwrites
 * popuWindow, so close handlers act on whichever popup that field holds when they run. The bitmap
 * methods fill a layout from GlobalVariables.user (and a User), measure it to a fixed dp size and
 * return its drawing cache.
 */
package com.nornedex.care.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.nornedex.care.R;
import com.nornedex.care.adapters.NumericWheelAdapter;
import com.nornedex.care.adapters.SearchAdapter;
import com.nornedex.care.entity.User;
import com.nornedex.care.variable.GlobalVariables;
import com.nornedex.care.widgets.CircularImage;
import com.nornedex.care.widgets.OnWheelScrollListener;
import com.nornedex.care.widgets.WheelView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.utils.Log;

import java.util.Calendar;
import java.util.Random;

public class MyDialog {

	/**
	 * Holds the popup from the most recent popup method; each of those methods overwrites it when
	 * given a non-null context, and the dismiss and close listeners read the field at click time
	 * rather than capturing their own popup.
	 */
	public static PopupWindow popuWindow;

	public static Dialog dialog;

	/**
	 * One builder shared by every dialog method; createDialog replaces it only when none is
	 * showing, and the in-dialog close listeners cancel whatever builder this field holds when
	 * they are clicked.
	 */
	public static NiftyDialogBuilder dialogBuilder;

	/**
	 * 选择亲友关系
	 * 
	 * @param c
	 */
	public static void showRelationDialog(Context c,
			AdapterView.OnItemClickListener oncl) {

		// If a dialog is already showing, createDialog only cancels it, so the same builder is
		// shown again with its earlier random effect instead of a new one.
		createDialog(c);

		dialogBuilder.show();

		View view = LayoutInflater.from(c).inflate(
				R.layout.dialog_relation, null);

		dialogBuilder.setContentView(view);

		// Tapping outside closes this dialog, but picking an item does not; oncl must cancel
		// dialogBuilder itself if the choice should close it.
		dialogBuilder.setCanceledOnTouchOutside(true);

		GridView gv_dialog = (GridView) view.findViewById(R.id.gv_dialog);

		SearchAdapter adapter = new SearchAdapter(c);

		gv_dialog.setAdapter(adapter);

		gv_dialog.setOnItemClickListener(oncl);
	}

	public static void showPopu(Context c, View v, View.OnClickListener youcare,
			View.OnClickListener allcare) {

		// A null context shows nothing and leaves popuWindow unchanged; a non-null one must be an
		// Activity or the cast throws ClassCastException.
		if (c != null) {
			View view = ((Activity) c).getLayoutInflater().inflate(
					R.layout.popu, null);
			// MATCH_PARENT both ways makes the popup content fill the window, so popu_out_ll works
			// as a tap-to-close backdrop; the final true makes the popup focusable so it receives
			// key events such as back.
			popuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			popuWindow.setOutsideTouchable(true);
			TextView tv_you_care = (TextView) view
					.findViewById(R.id.tv_you_care);
			TextView tv_all_care = (TextView) view
					.findViewById(R.id.tv_all_care);
			LinearLayout popu_out_ll = (LinearLayout) view
					.findViewById(R.id.popu_out_ll);
			final ImageView btn_iv_main_left_add = (ImageView) view
					.findViewById(R.id.btn_iv_main_left_add);

			tv_you_care.setOnClickListener(youcare);
			tv_all_care.setOnClickListener(allcare);
			// PopupWindow routes outside touches and back presses through its background, so an
			// empty drawable is set even though it draws nothing.
			popuWindow.setBackgroundDrawable(new BitmapDrawable());
			popuWindow
					.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							popuWindow.dismiss();
						}
					});
			// The full-screen content is placed below anchor v, so the area under v is covered
			// while the part above stays visible.
			popuWindow.showAsDropDown(v);
			// The backdrop and the add icon both close the popup and then set the field to null,
			// which stays null until the next popup method runs.
			popu_out_ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popuWindow.dismiss();
					popuWindow = null;
				}
			});

			btn_iv_main_left_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popuWindow.dismiss();
					popuWindow = null;
				}
			});
		}
	}

	/**
	 * 过渡效果
	 * 
	 * @param context
	 */
	private static void createDialog(Context context) {
		// Two paths: a showing builder is cancelled and kept as is; otherwise, given a context, a
		// new builder is made with a random effect. With no showing builder and a null context,
		// the field keeps its old value.
		if (dialogBuilder != null && dialogBuilder.isShowing()) {
			try {
				dialogBuilder.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (context != null) {
			dialogBuilder = new NiftyDialogBuilder(context, R.style.dialog);

			// Thirteen entrance effects; nextInt(13) returns 0 to 12, so for example index 5 picks
			// Fall and index 12 picks Sidefill.
			Effectstype[] eff = new Effectstype[] { Effectstype.Fadein,
					Effectstype.Slideleft, Effectstype.Slidetop,
					Effectstype.SlideBottom, Effectstype.Slideright,
					Effectstype.Fall, Effectstype.Fliph, Effectstype.Flipv,
					Effectstype.RotateBottom, Effectstype.RotateLeft,
					Effectstype.Slit, Effectstype.Shake, Effectstype.Sidefill };

			Random random = new Random();

			int index = random.nextInt(eff.length);

			dialogBuilder.withEffect(eff[index]);

			// Every new builder animates with a duration of 500, whichever effect was drawn.
			dialogBuilder.withDuration(500);
		}
	}

	/**
	 * 确认dialog
	 * 
	 * @param context
	 * @param content
	 * @param confirmText
	 * @param onConfirm
	 */
	public static void showDg(Context context, String content,
			String confirmText, View.OnClickListener onConfirm) {
		// Same shared builder as every other dialog here, so calling this while another dialog is
		// up cancels that one and reuses its builder.
		createDialog(context);
		dialogBuilder.show();
		dialogBuilder.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_lisvocal_no_save_progress, null);

		dialogBuilder.setContentView(view);
		TextView delete_certain = (TextView) view
				.findViewById(R.id.delete_certain);

		TextView word = (TextView) view.findViewById(R.id.word);

		TextView delete_cancel = (TextView) view
				.findViewById(R.id.delete_cancel);

		// Concatenating with an empty string means a null content shows the text null instead of
		// passing null to setText.
		word.setText("" + content);

		delete_cancel.setText("取消");

		delete_certain.setText(confirmText);

		// Cancels whatever builder the shared field holds when tapped, which is this dialog unless
		// another dialog method ran since.
		delete_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBuilder.cancel();
			}
		});

		// Only the cancel button closes the dialog. This listener must cancel dialogBuilder itself
		// if the dialog should close on confirm.
		delete_certain.setOnClickListener(onConfirm);
	}

	/**
	 * 微信分享
	 * 
	 * @param context
	 * @param title
	 * @param bt
	 * @param weixin
	 * @param friend
	 */
	public static void showShare(Context context, String title, Bitmap bt,
			View.OnClickListener weixin, View.OnClickListener friend) {
		// Neither share area closes the dialog; weixin and friend must cancel dialogBuilder
		// themselves if it should go away after sharing.
		createDialog(context);
		dialogBuilder.show();
		dialogBuilder.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share,
				null);
		dialogBuilder.setContentView(view);
		TextView title1 = (TextView) view.findViewById(R.id.tv_title);

		ImageView iv_share_icon = (ImageView) view
				.findViewById(R.id.iv_share_icon);

		iv_share_icon.setImageBitmap(bt);

		title1.setText(title);

		LinearLayout ll_share_weixinhaoyou = (LinearLayout) view
				.findViewById(R.id.ll_share_weixinhaoyou);

		LinearLayout ll_share_friend = (LinearLayout) view
				.findViewById(R.id.ll_share_friend);

		ll_share_weixinhaoyou.setOnClickListener(weixin);

		ll_share_friend.setOnClickListener(friend);
	}

	/**
	 * These hold the wheels of the most recent picker, and each getDatePick call replaces them.
	 */
	public static WheelView year;
	public static WheelView month;
	public static WheelView day;

	/**
	 * 时间选择器
	 * 
	 * @param context
	 * @param yearWheel
	 * @param monthWheel
	 * @param dayWheel
	 * @return
	 */
	public static View getDatePick(Context context,
			OnWheelScrollListener yearWheel, OnWheelScrollListener monthWheel,
			OnWheelScrollListener dayWheel) {
		// The year wheel ends at the current calendar year from c, but the starting selection
		// comes from mYear, mMonth and mDay, not from today's date.
		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);
		int curYear = mYear;
		// mMonth counts from 0, so the default 0 becomes month 1, which is then item 0 on the 1 to
		// 12 month wheel.
		int curMonth = mMonth + 1;
		int curDate = mDay;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.wheel_date_picker, null);
		year = (WheelView) view.findViewById(R.id.year);
		// Years run from 1950 up to norYear inclusive, so item index equals year minus 1950.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				context, 1950, norYear);
		numericWheelAdapter1.setLabel("年");
		year.setViewAdapter(numericWheelAdapter1);
		year.setCyclic(false);
		year.addScrollingListener(yearWheel);
		month = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
				context, 1, 12, "%02d");
		numericWheelAdapter2.setLabel("月");
		month.setViewAdapter(numericWheelAdapter2);
		month.setCyclic(false);
		month.addScrollingListener(monthWheel);
		// day must be assigned before initDay, because initDay sets its adapter through this
		// static field.
		day = (WheelView) view.findViewById(R.id.day);
		// The day count is fixed from the starting year and month: 1996 with month 1 gives 31
		// items. Only the year and month wheels get scroll listeners attached here.
		initDay(context, curYear, curMonth);
		day.setCyclic(false);
		year.setVisibleItems(7);
		month.setVisibleItems(7);
		day.setVisibleItems(7);
		// With the default 1996 this selects item 46 (1996 − 1950).
		year.setCurrentItem(curYear - 1950);
		month.setCurrentItem(curMonth - 1);
		// Days are listed from 1, so day 1 is item 0.
		day.setCurrentItem(curDate - 1);
		return view;
	}

	/**
	 * Builds a 1-to-N day adapter, where N comes from getDay, and installs it on the static day
	 * wheel, replacing any earlier day adapter.
	 */
	private static void initDay(Context c, int year, int month) {
		NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(c,
				1, getDay(year, month), "%02d");
		numericWheelAdapter3.setLabel("日");
		day.setViewAdapter(numericWheelAdapter3);
	}

	private static int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		// Leap years are decided only by year % 4: 1996 and 2024 give flag true, 2023 gives false.
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		// The listed months return 31, February returns 29 or 28 from flag, and the default
		// returns 30 for April, June, September, November and any value outside 1 to 12.
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	/**
	 * Starting date for the picker. These are read only by getDatePick and never written in this
	 * class.
	 */
	private static int mYear = 1996;
	private static int mMonth = 0;
	private static int mDay = 1;

	/**
	 * Works like showPopu but binds three caller listeners and has only the backdrop as a built-in
	 * way to close and null the field; showAsDropDown with zero offsets places it directly below
	 * v.
	 */
	public static void showPopuMain(Context c, View v,
			View.OnClickListener youcare, View.OnClickListener allcare,View.OnClickListener addcare) {
		if (c != null) {
			View view = ((Activity) c).getLayoutInflater().inflate(
					R.layout.popu_main, null);
			popuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			popuWindow.setOutsideTouchable(true);
			TextView tv_care_friend = (TextView) view
					.findViewById(R.id.tv_care_friend);
			TextView tv_care_star = (TextView) view
					.findViewById(R.id.tv_care_star);
			
			TextView tv_add_ta = (TextView) view.findViewById(R.id.tv_add_ta);
			
			LinearLayout popu_out_ll = (LinearLayout) view
					.findViewById(R.id.popu_out_ll);

			tv_care_friend.setOnClickListener(youcare);
			tv_care_star.setOnClickListener(allcare);
			tv_add_ta.setOnClickListener(addcare);
			popuWindow.setBackgroundDrawable(new BitmapDrawable());
			popuWindow
					.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							popuWindow.dismiss();
						}
					});
			popuWindow.showAsDropDown(v, 0, 0);
			popu_out_ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popuWindow.dismiss();
					popuWindow = null;
				}
			});
		}
	}

	/**
	 * 点击“我”显示的dialog
	 * 
	 * @param context
	 * @param info
	 * @param icon
	 * @param setting
	 * @param share
	 */
	public static void showMeDg(Context context, String info, String icon,
			View.OnClickListener setting, View.OnClickListener share) {
		// The shared dialog shows info as the name; setting and share are the caller's and do not
		// close the dialog themselves.
		createDialog(context);
		dialogBuilder.show();
		dialogBuilder.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_me_info, null);
		dialogBuilder.setContentView(view);
		CircularImage iv_me = (CircularImage) view.findViewById(R.id.iv_me);

		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		ImageView iv_setting = (ImageView) view.findViewById(R.id.iv_setting);
		ImageView iv_share = (ImageView) view.findViewById(R.id.iv_share);

		tv_name.setText(info);

		iv_setting.setOnClickListener(setting);

		iv_share.setOnClickListener(share);

		// ImageLoader fetches icon into the circular view with the shared options from
		// ImageLoaderUtil; the dialog is already showing, so the picture appears once loading
		// finishes.
		ImageLoader.getInstance().displayImage(icon, iv_me,
				ImageLoaderUtil.getOptions());
	}

	/**
	 * 显示详细注册信息dialog
	 * 
	 * @param context
	 * @param info
	 * @param icon
	 * @param save
	 */
	public static void showMeDetailDg(Context context, String info,
			String icon, View.OnClickListener save) {
		// Prefills the name field with info; only the back icon closes the dialog from inside, and
		// save is the caller's.
		createDialog(context);
		dialogBuilder.show();
		dialogBuilder.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_me_info_detail, null);
		dialogBuilder.setContentView(view);
		CircularImage iv_me = (CircularImage) view.findViewById(R.id.iv_me);

		EditText text = (EditText) view.findViewById(R.id.et_name);
		text.setText(info);

		TextView view1 = (TextView) view.findViewById(R.id.tv_birthday);

		TextView tv_save = (TextView) view.findViewById(R.id.tv_save);

		final ImageView iv_close_msg = (ImageView) view
				.findViewById(R.id.iv_close_msg);

		ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);

		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.cancel();
			}
		});

		// Tapping only swaps the icon to the off drawable; nothing here changes it back or closes
		// the dialog.
		iv_close_msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_close_msg.setImageResource(R.drawable.off2x);
			}
		});

		ImageLoader.getInstance().displayImage(icon, iv_me,
				ImageLoaderUtil.getOptions());

		tv_save.setOnClickListener(save);
	}

	/**
	 * 点击谁牵挂我列表条目dialog
	 * 
	 * @param context
	 * @param name
	 * @param day
	 * @param timeCount
	 * @param icon
	 * @param setting
	 */
	public static void showCareMeDg(Context context, String name, int day,
			int timeCount, String icon, View.OnClickListener setting) {
		// The shared dialog shows the name, a two-line tally and the icon; setting is the caller's
		// and nothing here closes the dialog from inside.
		createDialog(context);
		dialogBuilder.show();
		dialogBuilder.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_who_care_me, null);
		dialogBuilder.setContentView(view);
		CircularImage iv_me = (CircularImage) view.findViewById(R.id.iv_me);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setText(name);
		TextView tv_detail = (TextView) view.findViewById(R.id.tv_detail);
		// For day 12 and timeCount 3 the text reads 已牵挂我12天, a line break, then 3次.
		tv_detail.setText("已牵挂我" + day + "天" + "\n" + timeCount + "次");

		ImageView iv_setting = (ImageView) view.findViewById(R.id.iv_setting);
		iv_setting.setOnClickListener(setting);
		ImageLoader.getInstance().displayImage(icon, iv_me,
				ImageLoaderUtil.getOptions());
	}

	/**
	 * 显示详细的关怀我dialog
	 * 
	 * @param context
	 * @param name
	 * @param birthday
	 * @param careId
	 * @param save
	 * @param close
	 */
	public static void showCareMeDetailDg(Context context, String name,
			String birthday, String careId, View.OnClickListener save,
			View.OnClickListener close) {
		// Both save and close come from the caller, so this dialog has no built-in close button;
		// only setCancelable lets back close it.
		createDialog(context);
		dialogBuilder.show();
		dialogBuilder.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_who_care_me_detail, null);
		dialogBuilder.setContentView(view);
		EditText tv_name = (EditText) view.findViewById(R.id.tv_name);
		tv_name.setText(name);

		TextView tv_careId = (TextView) view.findViewById(R.id.tv_careId);
		// Appending an empty string turns a null careId into the text null.
		tv_careId.setText(careId + "");

		TextView tv_birthday = (TextView) view.findViewById(R.id.tv_birthday);
		tv_birthday.setText(birthday);

		ImageView iv_close_msg = (ImageView) view
				.findViewById(R.id.iv_close_msg);

		TextView tv_save = (TextView) view.findViewById(R.id.tv_save);

		tv_save.setOnClickListener(save);

		iv_close_msg.setOnClickListener(close);
	}

	/**
	 * Slides up from the bottom; the backdrop ll and the cancel text close it, while the four
	 * share listeners are the caller's and do not close it themselves.
	 */
	public static void showPopuShare(Context c, View v,
			View.OnClickListener friend, View.OnClickListener wenxin,
			View.OnClickListener QQ,View.OnClickListener QQkongjian) {
		if (c != null) {
			View view = ((Activity) c).getLayoutInflater().inflate(
					R.layout.view_share, null);
			popuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			popuWindow.setOutsideTouchable(true);
			TextView tv_friend = (TextView) view.findViewById(R.id.tv_friend);
			TextView tv_weixin = (TextView) view.findViewById(R.id.tv_weixin);
			TextView tv_qq = (TextView) view.findViewById(R.id.tv_qq);
			TextView tv_qqqonz = (TextView) view.findViewById(R.id.tv_qqqonz);
			TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);

			tv_friend.setOnClickListener(friend);

			tv_weixin.setOnClickListener(wenxin);

			tv_qq.setOnClickListener(QQ);
			
			
			ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popuWindow.dismiss();
				}
			});
			
			tv_qqqonz.setOnClickListener(QQkongjian);

			tv_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popuWindow.dismiss();
				}
			});

			popuWindow.setBackgroundDrawable(new BitmapDrawable());
			popuWindow
					.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							popuWindow.dismiss();
						}
					});
			// v only supplies the window to attach to; the popup sits at the bottom of that window
			// with no offset, not next to v.
			popuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 个人分享，获取自己的牵挂号广告
	 * 
	 * @param c
	 * @return
	 */
	public static Bitmap getShareMeIcon(Context c) {
		// The layout is inflated with no parent and never attached to the screen; it exists only
		// to be drawn into a bitmap.
		View view = LayoutInflater.from(c).inflate(R.layout.share_me, null);
		CircularImage iv_me = (CircularImage) view.findViewById(R.id.iv_me);
		ImageLoader.getInstance().displayImage(GlobalVariables.user.getImag(),
				iv_me, ImageLoaderUtil.getOptions());
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

		// With no birthday stored, question marks stand in for the day count and the age.
		if (TextUtils.isEmpty(GlobalVariables.user.getBirthday())) {
			tv_name.setText(GlobalVariables.user.getNickName() + "\n牵挂号     "
					+ GlobalVariables.user.getCareId()
					+ "\n还有？天到我？岁生日\n累计被牵挂"
					+ GlobalVariables.user.getCareCount() + "次");

		} else {

			int last_day = TimeUtils.getDaysToBirthday(GlobalVariables.user
					.getBirthday());

			// Stays 0 if the birthday cannot be parsed, so the text then shows a 0th birthday.
			int surplusNextBirthday = 0;

			try {
				// The coming birthday is the current age plus one: a user aged 29 gets 30.
				surplusNextBirthday = TimeUtils.getAge(TimeUtils
						.timeToTimestamp(GlobalVariables.user.getBirthday())) + 1;
			} catch (Exception e) {
				e.printStackTrace();
			}

			tv_name.setText(GlobalVariables.user.getNickName() + "\n牵挂号     "
					+ GlobalVariables.user.getCareId() + "\n还有" + last_day
					+ "天到我" + surplusNextBirthday + "岁生日\n累计被牵挂"
					+ GlobalVariables.user.getCareCount() + "次");

		}

		// Order matters: measure fixes the size, layout positions the children, and only then can
		// buildDrawingCache draw them into a bitmap.
		view.setDrawingCacheEnabled(true);
		// The card is forced to exactly 310 by 270 dp, converted to pixels by SmartScale for this
		// device's density.
		view.measure(
				MeasureSpec.makeMeasureSpec(SmartScale.dipTOPx(c, 310.0F),
						MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(SmartScale.dipTOPx(c, 270.0F),
						MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		// The returned bitmap is the view's own drawing cache, not a copy.
		Bitmap bitmap = view.getDrawingCache();
		Log.i("fwr",
				bitmap.getWidth() + "   " + bitmap.getHeight());
		return bitmap;
	}

	/**
	 * 获取他的详细信息广告
	 * 
	 * @param c
	 * @return
	 */
	public static Bitmap getShareOtherIcon(Context c, User entity) {
		View view = LayoutInflater.from(c).inflate(R.layout.share_other, null);
		CircularImage iv_me = (CircularImage) view.findViewById(R.id.iv_me);
		CircularImage iv_other = (CircularImage) view
				.findViewById(R.id.iv_other);
		ImageLoader.getInstance().displayImage(GlobalVariables.user.getImag(),
				iv_me, ImageLoaderUtil.getOptions());
		// A star (isstar 1) always gets its icon URL loaded; anyone else uses the URL only when
		// Tools.isNull says it is present.
		if(entity.getIsstar()==1){//明星
			ImageLoader.getInstance().displayImage(entity.getIcon(), iv_other,
					ImageLoaderUtil.getOptions());
		}else{//亲友
			if (!Tools.isNull(entity.getIcon())) {
				ImageLoader.getInstance().displayImage(entity.getIcon(),
						iv_other, ImageLoaderUtil.getOptions());
			} else {
				// With no icon URL, the picture is a local drawable that Tools.getDrawable picks
				// from the relation id.
				iv_other.setImageResource(Tools.getDrawable(entity
						.getRelationid()));
			}
		}

		TextView tv_care_info = (TextView) view
				.findViewById(R.id.tv_care_info);
		// Without a birthday, question marks replace the days left and the age, while the day and
		// care counts still come from entity.
		if (TextUtils.isEmpty(entity.getBirthday())) {
			tv_care_info.setText("我牵挂了  " + entity.getName() + " "
					+ entity.getDaycount() + "天" + "\n" + entity.getCount()
					+ "次" + "\n还有?天到ta的?岁生日");
		} else {

			// Same birthday arithmetic as getShareMeIcon, but using the other person's birthday.
			int last_day = TimeUtils.getDaysToBirthday(entity.getBirthday());

			int surplusNextBirthday = 0;

			try {
				surplusNextBirthday = TimeUtils.getAge(TimeUtils
						.timeToTimestamp(entity.getBirthday())) + 1;
			} catch (Exception e) {
				e.printStackTrace();
			}

			tv_care_info.setText("我牵挂了  " + entity.getName() + " "
					+ entity.getDaycount() + "天" + "\n" + entity.getCount()
					+ "次" + "\n还有" + last_day + "天到ta的" + surplusNextBirthday
					+ "岁生日");

		}

		// Same fixed 310 by 270 dp card and the same measure, layout, cache order as the personal
		// share bitmap.
		view.setDrawingCacheEnabled(true);
		view.measure(
				MeasureSpec.makeMeasureSpec(SmartScale.dipTOPx(c, 310.0F),
						MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(SmartScale.dipTOPx(c, 270.0F),
						MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		Log.i("fwr",
				bitmap.getWidth() + "   " + bitmap.getHeight());
		return bitmap;
	}

	/**
	 * 删除popu
	 * 
	 * @param c
	 * @param v
	 * @param delete
	 */
	public static void showPopuDelete(Context c, View v,
			View.OnClickListener delete) {
		// Only cancel closes this popup from inside; delete is the caller's and must dismiss
		// popuWindow itself if needed.
		if (c != null) {
			View view = ((Activity) c).getLayoutInflater().inflate(
					R.layout.view_delete, null);
			popuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);

			popuWindow.setOutsideTouchable(true);
			TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
			TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			tv_delete.setOnClickListener(delete);
			tv_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popuWindow.dismiss();
				}
			});
			popuWindow.setBackgroundDrawable(new BitmapDrawable());
			popuWindow
					.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							popuWindow.dismiss();
						}
					});
			popuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 生成你的邀请函
	 * 
	 * @param c
	 * @return
	 */
	public static Bitmap getShareYaoqing(Context c) {
		// Invitation card with the user's picture, care id and nickname, rendered at a taller
		// fixed 300 by 523 dp.
		View view = LayoutInflater.from(c).inflate(
				R.layout.view_share_introduce, null);
		CircularImage iv_icon = (CircularImage) view
				.findViewById(R.id.iv_icon);
		ImageLoader.getInstance().displayImage(GlobalVariables.user.getImag(),
				iv_icon, ImageLoaderUtil.getOptions());
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

		TextView tv_careId = (TextView) view.findViewById(R.id.tv_careId);
		tv_careId.setText(GlobalVariables.user.getCareId());
		tv_name.setText(GlobalVariables.user.getNickName());

		view.setDrawingCacheEnabled(true);
		view.measure(
				MeasureSpec.makeMeasureSpec(SmartScale.dipTOPx(c, 300.0F),
						MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(SmartScale.dipTOPx(c, 523.0F),
						MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		Log.i("fwr",
				bitmap.getWidth() + "   " + bitmap.getHeight());

		return bitmap;
	}

	/**
	 * 删除
	 * 
	 * @param c
	 * @param v
	 * @param name
	 * @param delete
	 */
	public static void showPopuDelete(Context c, View v, String name,
			View.OnClickListener delete) {
		// Same delete popup as the overload above, but it fills in the message with name and also
		// lets ll_cancel close it.
		if (c != null) {
			View view = ((Activity) c).getLayoutInflater().inflate(
					R.layout.view_delete, null);
			popuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);

			popuWindow.setOutsideTouchable(true);

			TextView tv_info = (TextView) view.findViewById(R.id.tv_info);

			LinearLayout ll_cancel = (LinearLayout) view
					.findViewById(R.id.ll_cancel);

			// name is put into the message as is, so a null name shows as the text null.
			tv_info.setText("将" + name + "从你的牵挂列表中删除，同时删除过往" + "\n"
					+ "对ta的牵挂记录");

			TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
			TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			tv_delete.setOnClickListener(delete);
			tv_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popuWindow.dismiss();
				}
			});

			ll_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popuWindow.dismiss();
				}
			});

			popuWindow.setBackgroundDrawable(new BitmapDrawable());
			popuWindow
					.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							popuWindow.dismiss();
						}
					});
			popuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	}

	public static void showAddShare(Context c, View v,
			View.OnClickListener wenxin, View.OnClickListener QQ,
			View.OnClickListener cancel) {
		// Nothing here dismisses the popup; every button, including cancel, runs a caller
		// listener, so closing is the caller's job.
		if (c != null) {
			View view = ((Activity) c).getLayoutInflater().inflate(
					R.layout.view_add_share, null);
			popuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);

			popuWindow.setOutsideTouchable(true);

			LinearLayout ll_cancel = (LinearLayout) view
					.findViewById(R.id.ll_cancel);

			TextView tv_weixin = (TextView) view.findViewById(R.id.tv_weixin);
			TextView tv_qq = (TextView) view.findViewById(R.id.tv_qq);
			TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			tv_weixin.setOnClickListener(wenxin);
			tv_qq.setOnClickListener(QQ);
			tv_cancel.setOnClickListener(cancel);
			// The same cancel listener serves both the cancel text and ll_cancel, so both taps
			// behave the same.
			ll_cancel.setOnClickListener(cancel);

			popuWindow.setBackgroundDrawable(new BitmapDrawable());
			popuWindow
					.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							popuWindow.dismiss();
						}
					});
			popuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Bottom popup asking the user to confirm a care id; both buttons belong to the caller, and
	 * nothing here dismisses it except outside touch or back.
	 */
	public static void showCertainCareId(Context c, boolean flag, String name,
			String icon, String careId, View v,
			View.OnClickListener certain, View.OnClickListener redo) {
		if (c != null) {
			View view = ((Activity) c).getLayoutInflater().inflate(
					R.layout.dialog_certain_careid, null);
			popuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			popuWindow.setOutsideTouchable(true);

			TextView tv_redo = (TextView) view.findViewById(R.id.tv_redo);
			TextView tv_red_color = (TextView) view
					.findViewById(R.id.tv_red_color);
			TextView tv_certain = (TextView) view
					.findViewById(R.id.tv_certain);
			TextView tv_care_id = (TextView) view
					.findViewById(R.id.tv_care_id);
			// Shows the name and the care id on two lines.
			tv_care_id.setText(name + "\n" + careId);
			CircularImage iv_care_other = (CircularImage) view
					.findViewById(R.id.iv_care_other);

			ImageLoader.getInstance().displayImage(icon, iv_care_other,
					ImageLoaderUtil.getOptions());

			tv_certain.setOnClickListener(certain);
			tv_redo.setOnClickListener(redo);

			// INVISIBLE hides the red text but keeps its space, so the layout does not shift
			// between the two cases.
			if (flag) {
				tv_red_color.setVisibility(View.VISIBLE);
			} else {
				tv_red_color.setVisibility(View.INVISIBLE);
			}
			popuWindow.setBackgroundDrawable(new BitmapDrawable());
			popuWindow
					.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							popuWindow.dismiss();
						}
					});
			popuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	}

	public static void showOldData(Context c, View.OnClickListener certain,
			View.OnClickListener cancel) {
		// Uses the shared animated dialog; neither button closes it from inside, so the two caller
		// listeners must cancel dialogBuilder if wanted.
		createDialog(c);
		dialogBuilder.show();
		dialogBuilder.setCancelable(true);
		View view = LayoutInflater.from(c).inflate(R.layout.dialog_add_old,
				null);
		dialogBuilder.setContentView(view);
		TextView tv_redo = (TextView) view.findViewById(R.id.tv_redo);
		TextView tv_certain = (TextView) view.findViewById(R.id.tv_certain);
		tv_redo.setOnClickListener(certain);
		tv_certain.setOnClickListener(cancel);
	}
}
