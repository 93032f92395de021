package jp.co.ralretro.base.activity;

import android.graphics.Rect;
import android.view.View;

/**
 * An on-screen control: the key code it sends and the rectangle of its view in the window.
 */
final class InputSlot
{
	private final int viewId;
	private final int code;
	private final Rect bounds = new Rect();

	InputSlot(int viewId, int code)
	{
		this.viewId = viewId;
		this.code = code;
	}

	/** Bounds not taken yet (the view was not laid out when updateBounds ran) are taken here. */
	final boolean contains(int x, int y)
	{
		if (bounds.isEmpty()) updateBounds();
		return bounds.contains(x, y);
	}

	final int getCode() {return code;}

	final int getViewId() {return viewId;}

	/** No view with this id: the slot contains nothing. */
	final void updateBounds()
	{
		View view = StreamingGamepadController.rootView == null ? null : StreamingGamepadController.rootView.findViewById(viewId);
		if (view == null)
		{
			bounds.setEmpty();
			return;
		}
		int[] location = new int[2];
		view.getLocationInWindow(location);
		bounds.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}
}
