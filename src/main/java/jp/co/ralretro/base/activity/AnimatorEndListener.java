/*
 * Ends the buttons' slide-out by setting both of StreamingGamepadController's side buttons to
 * GONE, so they are hidden and take no layout space.
 */
package jp.co.ralretro.base.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * The buttons' slide-out ended: they stay hidden.
 */
final class AnimatorEndListener extends AnimatorListenerAdapter
{
	@Override
	public final void onAnimationEnd(Animator animation)
	{
		StreamingGamepadController.leftButton.setVisibility(View.GONE);
		StreamingGamepadController.rightButton.setVisibility(View.GONE);
	}
}
