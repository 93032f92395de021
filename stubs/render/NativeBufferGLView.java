/*
 * STAND-IN for the GL view the native client draws into itself. Like BufferGLView, a plain black
 * view that shows the zoom it is given.
 */
package render;

import android.content.Context;

public class NativeBufferGLView extends BufferGLView
{
	public NativeBufferGLView(Context context) {super(context);}
}
