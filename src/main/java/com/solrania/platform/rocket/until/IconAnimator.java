/*
 * Builds a reusable pulse for one ImageView: the view grows from 70% to full size on both axes,
 * then shrinks back to 70%. The animators are wired once in the constructor, so startAnimation
 * replays the same set, and listeners attach to the whole set.
 */
package com.solrania.platform.rocket.until;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class IconAnimator
{

	public ImageView imageView;
	private ObjectAnimator scaleXAnimator1;
	private ObjectAnimator scaleYAnimator1;

	private ObjectAnimator scaleXAnimator2;
	private ObjectAnimator scaleYAnimator2;

	private AnimatorSet animatorSet;

	public IconAnimator(ImageView imageView)
	{
		this.imageView = imageView;
		init();
	}

	private void init()
	{
		scaleXAnimator1 = ObjectAnimator.ofFloat(imageView, "scaleX", 0.7f, 1.0f);
		scaleXAnimator2 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 0.7f);

		scaleYAnimator1 = ObjectAnimator.ofFloat(imageView, "scaleY", 0.7f, 1.0f);
		scaleYAnimator2 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 0.7f);

		animatorSet = new AnimatorSet();
		// The duration is applied to every child, so each half lasts 200 ms and one pulse takes
		// about 400 ms.
		animatorSet.setDuration(200L);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.play(scaleXAnimator1).with(scaleYAnimator1);
		// Chains the shrink pair after the grow pair: the X shrink waits for the Y grow, and the
		// next line runs the Y shrink alongside it.
		animatorSet.play(scaleXAnimator2).after(scaleYAnimator1);
		animatorSet.play(scaleXAnimator2).with(scaleYAnimator2);
	}

	public void startAnimation()
	{
		animatorSet.start();
	}

	public void setListener(Animator.AnimatorListener listener)
	{
		animatorSet.addListener(listener);
	}
}
