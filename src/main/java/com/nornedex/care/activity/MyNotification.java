/*
 * Wakes the screen, lifts the lock screen and shows a short message full-screen on top of it.
 * setLayout takes a bright wake lock and a keyguard lock and sets window flags before inflating
 * the layout. init then fills the text from the launching intent's "text" extra. Tapping the
 * container opens MainActivity1 in a new task and closes this page; tapping rl only closes it.
 * Both locks are held from setLayout until onDestroy gives them back.
 */
package com.nornedex.care.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.utils.Tools;

public class MyNotification extends BaseActivity implements View.OnClickListener{
	RelativeLayout notificationContainer, rl;

	private int type;
	private String text;
	private TextView textViewContent;
	PowerManager pm;  
    PowerManager.WakeLock wl;  
  
    KeyguardManager km;  
    KeyguardManager.KeyguardLock kl; 
    

	@Override
	protected void setLayout() {
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
        km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);  
        // The lock tagged "INFO" is only used twice: disableKeyguard below and reenableKeyguard in
        // onDestroy.
        kl = km.newKeyguardLock("INFO");  
        // Wake the screen and show this page over the lock screen
        wl = pm.newWakeLock(
	                (PowerManager.SCREEN_BRIGHT_WAKE_LOCK
	                        | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "INFO");  
	    
        // Acquired with no timeout, so the screen stays bright until onDestroy releases it;
        // ON_AFTER_RELEASE keeps it lit for a moment after that.
        wl.acquire();  

        kl.disableKeyguard();  

        // The window flags do at window level what the locks do system-wide: FLAG_SHOW_WHEN_LOCKED
        // draws this page over the lock screen and FLAG_DISMISS_KEYGUARD removes a non-secure one.
        getWindow().setFlags(
	                        WindowManager.LayoutParams.FLAG_FULLSCREEN
	                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
	                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
	                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
	                        WindowManager.LayoutParams.FLAG_FULLSCREEN
	                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
	                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
	                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
	                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setContentView(R.layout.layout_notification1);
	}

	@Override
	protected void findView() {
		notificationContainer = (RelativeLayout) findViewById(R.id.notificationContainer);
		rl = (RelativeLayout) findViewById(R.id.rl);
		textViewContent = (TextView) findViewById(R.id.textViewContent);
	}

	@Override
	protected void setClick() {
		notificationContainer.setOnClickListener(this);
		rl.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// A missing "type" extra counts as 1.
		type = getIntent().getIntExtra("type", 1);
		text = getIntent().getStringExtra("text");
		// When Tools.isNull reports the text as absent, a fixed default message is shown instead;
		// this needs findView to have set textViewContent already.
		if(Tools.isNull(text)){
			textViewContent.setText("有人牵挂你哦");
		}else{
			textViewContent.setText(text);
		}
	}
	
	private boolean flag;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl:
			this.finish();
			break;
		case R.id.notificationContainer:
			flag = true;
			// Only type 2 is passed on as 2; every other value, including the default 1, is passed
			// on as 1.
			if(type == 2){
				Intent intent = new Intent(this, MainActivity1.class);
				intent.putExtra("type", 2);
				// FLAG_ACTIVITY_NEW_TASK lets MainActivity1 start in its own task even though this
				// page was raised over the lock screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, MainActivity1.class);
				intent.putExtra("type", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			// Finishing leads to onDestroy, which gives back both locks.
			this.finish();
			break;

		default:
			break;
		}

	}
    
	@Override
	protected void onDestroy() {
		// Let go of what setLayout took: the screen may sleep and the lock screen come back
		wl.release();
		// Runs after the wake lock is released, so the lock screen returns once the screen is
		// allowed to sleep.
		kl.reenableKeyguard();
		super.onDestroy();
	}

	
}
