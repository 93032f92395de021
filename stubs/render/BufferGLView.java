/*
 * STAND-IN for the GL view the native client renders frames into (system types 0x100, 0x101).
 * A plain black view that counts render requests and shows the zoom it is given.
 */
package render;

import android.content.Context;
import android.view.View;

public class BufferGLView extends View
{
	public int renderRequests = 0;

	public BufferGLView(Context context)
	{
		super(context);
		setBackgroundColor(0xFF000000);
	}

	public void startRendering() {}

	public void onPause() {}

	public void onResume() {}

	public void release() {}

	public void requestRender() {++renderRequests;}

	public void setScale(float scale, float offsetX, float offsetY)
	{
		setScaleX(scale);
		setScaleY(scale);
	}
}
