package com.dorvovio.wisefans.bilbao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.R;

/**
 * A hint bubble: start() fades it in, shows it a few seconds and fades it out again.
 */
public class AnimMessage extends TextView {
	private static final long FADE_TIME = 500;
	private static final long SHOW_TIME = 4000;

	/** True from start() until the bubble has faded out or stopAnimate() is called. */
	public boolean isRunning = false;

	public AnimMessage(Context context) {
		this(context, null);
	}

	public AnimMessage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.color.anim_message_background);
		setTextColor(getResources().getColor(R.color.white));
		setGravity(Gravity.CENTER);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
	}

	public void setContentMessage(CharSequence message) {
		setText(message);
	}

	public void start() {
		AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(FADE_TIME);
		AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setStartOffset(FADE_TIME + SHOW_TIME);
		fadeOut.setDuration(FADE_TIME);
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeIn);
		animation.addAnimation(fadeOut);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isRunning) {
					stopAnimate();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		isRunning = true;
		setVisibility(View.VISIBLE);
		startAnimation(animation);
	}

	public void stopAnimate() {
		isRunning = false;
		clearAnimation();
		setVisibility(View.GONE);
	}
}
