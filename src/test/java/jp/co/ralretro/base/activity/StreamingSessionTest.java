/*
 * Exercises a running streaming session through its exit and menu buttons, lifecycle pauses and
 * the signals that end it, checking the calls GCGamePad records, the dialogs shown and whether the
 * activity finishes. Each test reaches a started game through the base class, then drives one
 * path: a confirmed or cancelled exit, the menu opening the settings, leaving and returning with
 * the ongoing notification, the away timer, removal from recents, and the resume and stop
 * broadcasts.
 */
package jp.co.ralretro.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.ralretro.base.nativeInterface.GCGamePad;
import jp.co.tb.kan4.R;

/** Exit, the menu and leaving the app. */
public class StreamingSessionTest extends SessionTestBase
{
	@Test
	public void exitAsksAndOkEndsTheSession()
	{
		startGame();
		activity.findViewById(R.id.button_backtoflash_exit_session).performClick();
		AlertDialog dialog = dialog();
		assertEquals("ゲームを終了しますか？", shadowOf(dialog).getMessage().toString());
		// OK must both stop the native session and disconnect before the activity finishes.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(calls().contains("stopSession"));
		assertTrue(calls().contains("disconnect"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitCancelledPlayGoesOn()
	{
		startGame();
		activity.findViewById(R.id.button_backtoflash_exit_session).performClick();
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Cancel closes the dialog and keeps the connection up, so no disconnect call is recorded.
		assertNull(dialog());
		assertFalse(activity.isFinishing());
		assertFalse(calls().contains("disconnect"));
	}

	@Test
	public void buttonsWaitForTheGameToStart()
	{
		// startConnected stops short of a started game, and before the game starts both buttons
		// must do nothing: no dialog and no started activity.
		startConnected(true);
		activity.findViewById(R.id.button_backtoflash_exit_session).performClick();
		activity.findViewById(R.id.button_streaming_menu).performClick();
		assertNull(dialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void menuOpensSettingsPausedAndComingBackRereadsThemAndUnpauses()
	{
		startGame();
		activity.findViewById(R.id.button_streaming_menu).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(StreamingModePreferenceActivity.class.getName(), settings.getComponent().getClassName());
		// The settings screen receives the gamepad mode, 0 here, and the user info as intent
		// extras.
		assertEquals(0, settings.getIntExtra("gamepadmode", -1));
		assertEquals("ABCDEFGHIJKL", settings.getStringExtra("userinfo"));
		// Pausing while the settings are open sends the key 116 press but posts no notification,
		// unlike leaving the app in the next test.
		controller.pause();
		assertTrue(calls().contains("sendKey 116 1"));
		assertEquals(0, notifications().getAllNotifications().size());

		// The setting changes while the activity is away, so that resume has a new value to
		// reread.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("streaming_gamepad_show_checkbox_key", false).commit();
		// Clearing the recorded calls leaves the next check seeing only what resume sent.
		GCGamePad.calls.clear();
		controller.resume();
		assertTrue(calls().contains("sendKey 117 1"));
		// with the gamepad hidden the scaling button is no control: a press there is a mouse tap
		int[] at = centreOf(R.id.gamepad_display_scaling);
		touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		assertEquals(0, StreamingGamepadController.inputMode);
	}

	@Test
	public void leavingPostsTheNotificationAndPausesComingBackCancelsIt()
	{
		startGame();
		controller.pause();
		Notification notification = notifications().getAllNotifications().get(0);
		// The notification must be ongoing, and its content intent must reopen the streaming
		// activity.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(StreamingModeActivity.class.getName(), reopen.getComponent().getClassName());
		assertTrue(calls().contains("sendKey 116 1"));
		// Leaving also starts the service that handles removal from recents.
		assertEquals(StreamingModeActivity.OnClearFromRecentService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// The release of key 116 arrives after the press, so the test waits for it instead of
		// checking at once.
		waitForCall("sendKey 116 0");

		controller.resume();
		assertEquals(0, notifications().getAllNotifications().size());
		assertTrue(calls().contains("sendKey 117 1"));
	}

	@Test
	public void threeMinutesAwayEndTheSession()
	{
		startGame();
		controller.pause();
		// Running the timer task built with 0 directly, without waiting, must disconnect and
		// finish the activity.
		new StreamingTimerTask(activity, 0).run();
		idle();
		assertTrue(calls().contains("disconnect"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void removingTheTaskFromRecentsEndsTheSession()
	{
		startGame();
		controller.pause();
		StreamingModeActivity.OnClearFromRecentService service =
				Robolectric.buildService(StreamingModeActivity.OnClearFromRecentService.class).create().get();
		// A removed task stops the native session, cancels the notification and makes the service
		// stop itself.
		service.onTaskRemoved(new Intent());
		assertTrue(calls().contains("stopSession"));
		assertEquals(0, notifications().getAllNotifications().size());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void stopAndResumeBroadcasts()
	{
		startGame();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(StreamingModeActivity.RESUME_SESSION_BROADCAST_NAME));
		idle();
		// The count is exact: the broadcast must add one key 117 send to the one already recorded,
		// making two.
		assertEquals(2, calls().stream().filter("sendKey 117 1"::equals).count());
		app.sendBroadcast(new Intent(StreamingModeActivity.STOP_SESSION_BROADCAST_NAME));
		idle();
		assertTrue(calls().contains("disconnect"));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Looks up the application's notification manager on each call and returns its shadow.
	 */
	static org.robolectric.shadows.ShadowNotificationManager notifications()
	{
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Application.NOTIFICATION_SERVICE));
	}
}
