// Stand-in for the effect dialog library's effect list: how a dialog's content comes in.
package com.uieffectforandroid.dialog;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public enum Effectstype {
	Fadein, Slideleft, Slidetop, SlideBottom, Slideright, Fall, Fliph, Flipv, RotateBottom, RotateLeft, Slit, Shake, Sidefill;

	private static final int SELF = Animation.RELATIVE_TO_SELF;

	Animation create() {
		switch (this) {
		case Slideleft:
			return new TranslateAnimation(SELF, -1f, SELF, 0f, SELF, 0f, SELF, 0f);
		case Slideright:
			return new TranslateAnimation(SELF, 1f, SELF, 0f, SELF, 0f, SELF, 0f);
		case Slidetop:
			return new TranslateAnimation(SELF, 0f, SELF, 0f, SELF, -1f, SELF, 0f);
		case SlideBottom:
			return new TranslateAnimation(SELF, 0f, SELF, 0f, SELF, 1f, SELF, 0f);
		case Fall:
			AnimationSet fall = new AnimationSet(true);
			fall.addAnimation(new ScaleAnimation(2f, 1f, 2f, 1f, SELF, 0.5f, SELF, 0.5f));
			fall.addAnimation(new AlphaAnimation(0f, 1f));
			return fall;
		case Fliph:
			return new ScaleAnimation(0f, 1f, 1f, 1f, SELF, 0.5f, SELF, 0.5f);
		case Flipv:
			return new ScaleAnimation(1f, 1f, 0f, 1f, SELF, 0.5f, SELF, 0.5f);
		case RotateBottom:
			return new RotateAnimation(90f, 0f, SELF, 0.5f, SELF, 1f);
		case RotateLeft:
			return new RotateAnimation(-90f, 0f, SELF, 0f, SELF, 0.5f);
		case Slit:
			return new ScaleAnimation(0f, 1f, 0f, 1f, SELF, 0.5f, SELF, 0.5f);
		case Shake:
			Animation shake = new TranslateAnimation(SELF, 0f, SELF, 0.05f, SELF, 0f, SELF, 0f);
			shake.setInterpolator(new CycleInterpolator(3));
			return shake;
		case Sidefill:
			return new ScaleAnimation(0f, 1f, 1f, 1f, SELF, 0f, SELF, 0.5f);
		default:
			return new AlphaAnimation(0f, 1f);
		}
	}
}
