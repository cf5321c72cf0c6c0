/*
 * Base class for the app's activities that fixes the onCreate order: setLayout, findView,
 * setClick, the push agent's app-start call, then init. Because of that order, subclasses can use
 * their views in setClick and init. It reports page start and end, plus session resume and pause,
 * to analytics under the name given to setName. Three helpers each make exactly one of a list, a
 * progress bar or a failure view visible.
 */
package com.nornedex.care.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public abstract class BaseActivity extends Activity{

    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        findView();
        setClick();
        PushAgent.getInstance(this).onAppStart();
        init();
    }

    protected abstract void setLayout();

    protected abstract void findView();

    protected abstract void setClick();

    protected abstract void init();

    /**
     * Call this from setLayout so the name is set before onResume reports it.
     */
    void setName(String name) {
        this.name = name;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(name);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(name);
        MobclickAgent.onPause(this);
    }
    public void showSuccess(AbsListView lv, ProgressBar pb, View failure){
        lv.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
        failure.setVisibility(View.GONE);
    }
    public void showLoading(AbsListView lv, ProgressBar pb, View failure){
        lv.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        failure.setVisibility(View.GONE);
    }
    public void showFailure(AbsListView lv, ProgressBar pb, View failure){

        lv.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);
        failure.setVisibility(View.VISIBLE);
    }
}
