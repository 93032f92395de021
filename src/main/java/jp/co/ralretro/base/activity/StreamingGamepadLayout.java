package jp.co.ralretro.base.activity;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The streaming screen's root: the render view with the gamepad layout over it.
 */
final class StreamingGamepadLayout extends FrameLayout
{
	StreamingGamepadLayout(Context context) {super(context);}
}
