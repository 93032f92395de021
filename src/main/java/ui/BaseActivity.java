package ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the streaming screen: a progress indicator shown while connecting, and immersive full
 * screen.
 */
public class BaseActivity extends FragmentActivity
{
	private ProgressBar progress;

	/** On the UI thread. The indicator sits on the window's decor view, so a later setContentView keeps it. */
	protected final void showProgress()
	{
		if (progress == null)
		{
			progress = new ProgressBar(this);
			((ViewGroup) getWindow().getDecorView()).addView(progress, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		progress.setVisibility(View.VISIBLE);
	}

	/** May be called from any thread. */
	protected final void hideProgress()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (progress != null) progress.setVisibility(View.GONE);
			}
		});
	}

	protected final void applyFullscreen()
	{
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}
}
