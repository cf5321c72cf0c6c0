/*
 * Adapter for the main list: each row shows a user's name and avatar plus a "care" button, and the
 * adapter runs that button's click effects. A care click starts three things together: a request
 * that records the click and saves the returned counts, an eight-step heartbeat on the button, and
 * five floating hearts laid over the container `rl`. The first heart is shown at once; a
 * background thread sends the other four as timed messages to `handler`, which runs `heartAnim` on
 * the UI thread. Per-row state lives in arrays indexed by list position (`view`, `convertView1`,
 * `fx`/`tx`/`fy`/`ty`, `num`). That state links the click handlers, the handler messages and the
 * heartbeat callbacks.
 */
package com.nornedex.care.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.activity.ModifyOtherActivity;
import com.nornedex.care.entity.CountEntity;
import com.nornedex.care.entity.User;
import com.nornedex.care.http.NetWork;
import com.nornedex.care.utils.ImageLoaderUtil;
import com.nornedex.care.utils.LoadingDialog;
import com.nornedex.care.utils.Logger;
import com.nornedex.care.utils.SmartScale;
import com.nornedex.care.utils.ToastUtils;
import com.nornedex.care.utils.Tools;
import com.nornedex.care.variable.GlobalVariables;
import com.nornedex.care.widgets.CircularImage;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面adapter
 */

public class MainAdapter extends BaseAdapter {


    private List<User> entity;
    private Context context;
    /**
     * Holds the animation most recently loaded for each of the five heart slots, indexed by the
     * same `point` value used for `anim` and `duration`.
     */
    private Animation[] animationList = new Animation[5];
    private ImageView[] view;
    private View[] convertView1;
    /**
     * `anim` and `duration` are parallel arrays indexed by heart point 0–4. `duration[point]` is
     * how many milliseconds the heart view stays in `rl` before it is removed; for example, point
     * 3 is removed after 900 ms.
     */
    private int[] anim = {R.anim.nn_right_long, R.anim.nn_left, R.anim.nn, R.anim.nn_top_long, R.anim.nn_right};
    private int[] duration = {1000, 500, 800, 900, 600};
    /**
     * Container that receives the floating heart views; the margins set in `heartAnim` are
     * measured from its top-left corner.
     */
    RelativeLayout rl;
    /**
     * Per-row start and end scale values for the next heartbeat step. `playHeartbeatAnimation`
     * swaps each value between 1.0 and 1.3 after every step.
     */
    private float[] fx;
    private float[] fy;
    private float[] tx;
    private float[] ty;
    private LayoutInflater inflater;
    /**
     * Shared by every `getView` call, so it only holds the current row's views during that one
     * call.
     */
    private Holder holder;
    /**
     * Per-row count of heartbeat steps played in the current sequence. A sequence ends at 8.
     */
    private int[] num;

    public MainAdapter(Context context, List<User> entity, RelativeLayout rl) {
        this.context = context;
        this.entity = entity;
        this.rl = rl;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The per-row arrays are sized once, from the list size at construction. Positions used
        // later must be below that size. With an empty list the arrays stay null, and `getCount`
        // returns 0.
        if (entity.size() > 0) {
            fx = new float[entity.size()];
            tx = new float[entity.size()];
            fy = new float[entity.size()];
            ty = new float[entity.size()];
            view = new ImageView[entity.size()];
            convertView1 = new View[entity.size()];
            num = new int[entity.size()];

            for (int i = 0; i < entity.size(); i++) {
                // Start state for each row: the first beat scales the button from 1.0 up to 1.3,
                // and no steps have been played yet.
                fx[i] = 1f;
                tx[i] = 1.3f;
                fy[i] = 1f;
                ty[i] = 1.3f;
                num[i] = 0;
                view[i] = null;
                convertView1[i] = null;
            }

        }
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view asks for no rows.
        return entity == null ? 0 : entity.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the `User` at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new row and caches its child views in a `Holder` tag. A recycled row reuses
        // its cached tag instead of calling `findViewById` again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_main_relative, null);
            holder = new Holder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_img = (CircularImage) convertView.findViewById(R.id.iv_img);
            holder.iv_care_btn = (ImageView) convertView.findViewById(R.id.iv_care_btn);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Loads the avatar from the icon URL when the icon is set and is not the literal text
        // "null". It also loads it when the user is a star, even if the icon is missing. Otherwise
        // a local drawable chosen by `relationid` is shown.
        if ((entity.get(position).getIcon() != null && !"null".equals(entity.get(position).getIcon()))
                || entity.get(position).getIsstar() == 1) {
            ImageLoader.getInstance().displayImage(entity.get(position).getIcon(), holder.iv_img,
                    ImageLoaderUtil.getOptions());
        } else {
            holder.iv_img.setImageResource(Tools.getDrawable(entity.get(position).getRelationid()));
        }

        holder.tv_name.setText(entity.get(position).getName());
        // Avatar tap: for a star it first sends the rank request. It then opens
        // `ModifyOtherActivity` with this row's `User` as the "entity" extra, without waiting for
        // the rank reply.
        holder.iv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.get(position).getIsstar() == 1) {
                    getRank(entity.get(position).getRelationid(), position);
                }
                context.startActivity(new Intent(context, ModifyOtherActivity.class).putExtra("entity", entity.get(position)));
                ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        // Stores the row view and its care button by position so that handler messages and
        // heartbeat callbacks can find them later from `arg1` or `position` alone.
        convertView1[position] = convertView;
        final ImageView vv = holder.iv_care_btn;
        view[position] = vv;
        view[position].setOnClickListener(new View.OnClickListener()

                                          {
                                              @Override
                                              public void onClick(View v) {
                                                  // Without a network connection the click only shows
                                                  // a toast: no animation and no request.
                                                  if (!NetWork.netIsAvailable(context)) {
                                                      ToastUtils.GT.showShort(context, "当前无网络或者网络不给力，请检查网络或稍候再试");
                                                  } else {
                                                      // Disabled here and enabled again only when the
                                                      // eighth heartbeat step ends, about 3.2 s later (8 ×
                                                      // 400 ms). This blocks a second click from
                                                      // overlapping the first sequence.
                                                      view[position].setEnabled(false);
                                                      HeartMove(vv, position);
                                                      addClick(entity.get(position).getId(), position);
                                                      // Heart 0 is shown at once. Hearts 1–4 come from the
                                                      // thread below.
                                                      heartAnim(0, vv, convertView1[position]);
                                                      // Sleeps on a background thread and posts the heart
                                                      // points through `handler`, because views may only
                                                      // be changed on the UI thread. The sleeps add up, so
                                                      // hearts 1, 2, 3 and 4 start about 300, 630, 930 and
                                                      // 1260 ms after the click.
                                                      new Thread() {
                                                          public void run() {
                                                              try {
                                                                  Thread.sleep(300);
                                                                  Message msg = new Message();
                                                                  msg.arg1 = position;
                                                                  msg.what = 1;
                                                                  handler.sendMessage(msg);
                                                                  Thread.sleep(330);
                                                                  Message msg1 = new Message();
                                                                  msg1.arg1 = position;
                                                                  msg1.what = 2;
                                                                  handler.sendMessage(msg1);
                                                                  Thread.sleep(300);
                                                                  Message msg2 = new Message();
                                                                  msg2.arg1 = position;
                                                                  msg2.what = 3;
                                                                  handler.sendMessage(msg2);
                                                                  Thread.sleep(330);
                                                                  Message msg3 = new Message();
                                                                  msg3.arg1 = position;
                                                                  msg3.what = 4;
                                                                  handler.sendMessage(msg3);
                                                              } catch (InterruptedException e) {
                                                                  e.printStackTrace();
                                                              }
                                                          }
                                                      }.start();
                                                  }
                                              }
                                          }

        );
        return convertView;
    }

    /**
     * 在点击的行上方显示第point个飘动的爱心动画
     */
    private void heartAnim(int point, ImageView view, View convertView1) {
        // Loads a new animation instance on every call, so several hearts that use the same slot
        // can run at once without sharing one animation.
        animationList[point] = AnimationUtils.loadAnimation(context, anim[point]);
        final ImageView heartView = new ImageView(context);
        heartView.setImageResource(R.drawable.iv_heart_clicked);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(40, 40);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        convertView1.measure(0, 0);
        if (point == 0) {
            // Every heart is placed below the care row, at 220 dp + the row's y + 10 dp + an extra
            // pixel offset. The pixel offsets are 20, 40, 60, 50 and 60 for points 0–4, and the
            // left margins are 110, 150, 140, 120 and 100 dp. For example, point 1 at row y = 0
            // gets top = dip(230) + 40 px.
            layoutParams.topMargin = (int) (SmartScale.dipTOPx(context, 220) + convertView1.getY() + SmartScale.dipTOPx(context, 10) + 20);
            layoutParams.leftMargin = SmartScale.dipTOPx(context, 110);
        } else if (point == 2) {
            layoutParams.topMargin = (int) (SmartScale.dipTOPx(context, 220) + convertView1.getY() + SmartScale.dipTOPx(context, 10) + 60);
            layoutParams.leftMargin = SmartScale.dipTOPx(context, 140);
        } else if (point == 1) {
            layoutParams.topMargin = (int) (SmartScale.dipTOPx(context, 220) + convertView1.getY() + SmartScale.dipTOPx(context, 10) + 40);
            layoutParams.leftMargin = SmartScale.dipTOPx(context, 150);
        } else if (point == 3) {
            layoutParams.topMargin = (int) (SmartScale.dipTOPx(context, 220) + convertView1.getY() + SmartScale.dipTOPx(context, 10) + 50);
            layoutParams.leftMargin = SmartScale.dipTOPx(context, 120);
        } else {
            layoutParams.topMargin = (int) (SmartScale.dipTOPx(context, 220) + convertView1.getY() + SmartScale.dipTOPx(context, 10) + 60);
            layoutParams.leftMargin = SmartScale.dipTOPx(context, 100);
        }
        layoutParams.rightMargin = 8;
        rl.addView(heartView, layoutParams);
        heartView.setVisibility(View.VISIBLE);
        heartView.startAnimation(animationList[point]);
        // Removes the heart from `rl` after `duration[point]` ms. Without this, each click would
        // leave five image views in the container.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                heartView.setVisibility(View.GONE);
                rl.removeView(heartView);
            }
        }, duration[point]);
    }

    private void addClick(int id, final int position) {
        // Sends `{id, sessionid}` as a UTF-8 JSON body. The `sessionid` comes from the logged-in
        // user in `GlobalVariables`.
        final Header[] headers = {
                new BasicHeader("Content-Type", "application/json;charset=utf-8")
        };
        JSONObject param = new JSONObject();
        try {
            param.put("id", id);
            param.put("sessionid", GlobalVariables.user.getSessionid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity httpEntity = null;
        try {
            httpEntity = new StringEntity(param.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        GlobalVariables.httpClient.post(context, "http://203.0.113.10:8127/touch/click", headers, httpEntity, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    String sstr = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(sstr);
                        // A reply that contains "error_code" still adds one to the local count,
                        // but the new value is not saved to the database or posted on the event
                        // bus.
                        if (jsonObject.has("error_code")) {
                            entity.get(position).setCount(entity.get(position).getCount() + 1);
                        } else {
                            Logger.i("ceshi", "牵挂成功返回");
                            // On a normal reply, the server's `count` and `daycount` replace the
                            // local values. They are sent to subscribers as a `CountEntity` on the
                            // default `EventBus`, and the row's `User` is saved through
                            // `sqlOperate`.
                            entity.get(position).setCount(jsonObject.getInt("count"));
                            entity.get(position).setDaycount(jsonObject.getInt("daycount"));
                            CountEntity countEntity = new CountEntity();
                            countEntity.setCount(jsonObject.getInt("count"));
                            countEntity.setDaycount(jsonObject.getInt("daycount"));
                            EventBus.getDefault().post(countEntity);
                            GlobalVariables.sqlOperate.update(entity.get(position));
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure the user sees the same no-network toast as the offline check, and any
                // loading dialog is hidden.
                ToastUtils.GT.showShort(context, "当前无网络或者网络不给力，请检查网络或稍候再试");
                LoadingDialog.hidDg();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Also hides the loading dialog after success, since `onFinish` runs after either
                // outcome.
                LoadingDialog.hidDg();
            }
        });
    }

    /**
     * Caches a row's child views so that recycled rows skip the view lookups.
     */
    class Holder {
        private TextView tv_name;
        private CircularImage iv_img;
        private ImageView iv_care_btn;
    }

    /**
     * Turns messages from the click thread into hearts: `what` is the heart point (0–4) and `arg1`
     * is the row position used to find the stored button and row.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    heartAnim(0, view[msg.arg1], convertView1[msg.arg1]);
                    break;
                case 1:
                    heartAnim(1, view[msg.arg1], convertView1[msg.arg1]);
                    break;
                case 2:
                    heartAnim(2, view[msg.arg1], convertView1[msg.arg1]);
                    break;
                case 3:
                    heartAnim(3, view[msg.arg1], convertView1[msg.arg1]);
                    break;
                case 4:
                    heartAnim(4, view[msg.arg1], convertView1[msg.arg1]);
                    break;
            }
        }
    };

    /**
     * Asks for a star's rank by `starid`, then stores the result on the row's `User` and saves it
     * through `updateStarRank`.
     */
    private void getRank(int starid, final int position) {
        final Header[] headers = {
                new BasicHeader("Content-Type", "application/json;charset=utf-8")
        };
        JSONObject param = new JSONObject();
        try {
            param.put("starid", starid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity httpEntity = null;
        try {
            httpEntity = new StringEntity(param.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        GlobalVariables.httpClient.post(context, "http://203.0.113.10:8127/star/rank", headers, httpEntity, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    String sstr = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(sstr);
                        if (jsonObject.has("rank")) {
                            // Stores the rank as one more than the server value; for example, a
                            // reply rank of 0 is saved as 1.
                            entity.get(position).setRank(jsonObject.getInt("rank") + 1);
                            GlobalVariables.sqlOperate.updateStarRank(entity.get(position));
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.GT.showShort(context, "当前无网络或者网络不给力，请检查网络或稍候再试");
                LoadingDialog.hidDg();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog.hidDg();
            }
        });
    }

    /**
     * Starts the eight-step heartbeat sequence for one row's care button.
     */
    private void HeartMove(ImageView imageView, int position) {
        playHeartbeatAnimation(imageView, position);
    }

    private void playHeartbeatAnimation(final ImageView imageView, final int position) {
        AnimationSet animationSet = new AnimationSet(true);
        // Scales from the row's current from-pair to its to-pair, pivoting on the button's centre
        // so it swells in place.
        ScaleAnimation scaleAnimation = new ScaleAnimation(fx[position], tx[position], fy[position], ty[position],
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Counts this step, then swaps every scale value between 1.0 and 1.3. The first step runs
        // 1.0→1.3 and leaves the next step set to 1.3→1.0, so the button alternately grows and
        // shrinks.
        num[position] += 1;
        if (fx[position] == 1.0f)
            fx[position] = 1.3f;
        else
            fx[position] = 1.0f;
        if (tx[position] == 1.0f) {
            tx[position] = 1.3f;
        } else {
            tx[position] = 1.0f;
        }
        if (fy[position] == 1.0f) {
            fy[position] = 1.3f;
        } else {
            fy[position] = 1.0f;
        }
        if (ty[position] == 1.0f) {
            ty[position] = 1.3f;
        } else {
            ty[position] = 1.0f;
        }
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(400);
        animationSet.setInterpolator(new AccelerateInterpolator());
        // Keeps the end scale after each step, so the next step starts from the size the last one
        // ended at.
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each finished step starts the next one until `num` reaches 8: four grow steps
                // and four shrink steps, ending back at 1.0.
                if (num[position] < 8)
                    playHeartbeatAnimation(imageView, position);
                else {
                    // After the last step, enables the button again, resets the counter and scales
                    // to the start state, and rebinds all rows through `notifyDataSetChanged`.
                    view[position].setEnabled(true);
                    num[position] = 0;
                    fx[position] = 1.0f;
                    tx[position] = 1.3f;
                    fy[position] = 1.0f;
                    ty[position] = 1.3f;
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imageView.startAnimation(animationSet);
    }
}
