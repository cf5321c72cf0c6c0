// Stand-in for the effect dialog library's dialog: a plain Dialog whose content comes in with the chosen effect.
package com.uieffectforandroid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

public class NiftyDialogBuilder extends Dialog {

	private Effectstype effect = Effectstype.Fadein;
	private int duration = 700;

	public NiftyDialogBuilder(Context context, int theme) {
		super(context, theme);
	}

	public NiftyDialogBuilder withEffect(Effectstype effect) {
		this.effect = effect;
		return this;
	}

	public NiftyDialogBuilder withDuration(int duration) {
		this.duration = duration;
		return this;
	}

	/** The app sets the content after show(), so the effect plays on the new content here. */
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		Animation animation = effect.create();
		animation.setDuration(duration);
		view.startAnimation(animation);
	}
}
