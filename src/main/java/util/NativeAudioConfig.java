package util;

import jp.co.tb.kan4.R;
import jp.gcluster.app.SharedApplication;

/**
 * Audio and render settings handed to the native client, from integer resources.
 */
public final class NativeAudioConfig
{
	private NativeAudioConfig() {}

	/** Frames per audio buffer to use instead of the platform's; 0 means none. */
	public static int getFrameSizeOverride() {return SharedApplication.getInstance().getResources().getInteger(R.integer.audio_frame_size_override);}

	public static int getRenderOption() {return SharedApplication.getInstance().getResources().getInteger(R.integer.render_option);}
}
