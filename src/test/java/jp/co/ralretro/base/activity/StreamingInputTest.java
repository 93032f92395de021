/*
 * Input tests on a running game started through SessionTestBase. Touches go through the activity's
 * dispatchTouchEvent, and pad motion goes through dispatchGenericMotionEvent with devices
 * registered in Robolectric's InputManager. The assertions read GCGamePad.calls, the render view's
 * scale, the zoom status text, StreamingGamepadController.inputMode and the overlay's visibility.
 * sleep and waitFor advance real time and the main looper together, because the start-key,
 * fade-out and auto-zoom work runs on other threads or timers and follows the wall clock.
 */
package jp.co.ralretro.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;

import jp.co.ralretro.base.nativeInterface.GCGamePad;
import jp.co.tb.kan4.R;

/** Touch as mouse, zoom, physical gamepads and the fading controls. */
public class StreamingInputTest extends SessionTestBase
{
	/**
	 * The second pointer (index 1) going down: its index, shifted by ACTION_POINTER_INDEX_SHIFT,
	 * is ORed into the action.
	 */
	static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	/**
	 * The second pointer (index 1) going up, built the same way.
	 */
	static final int POINTER_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	@Test
	public void tapSendsThePositionThenTheLeftButton()
	{
		startGame();
		touch(MotionEvent.ACTION_DOWN, 60, 200);
		touch(MotionEvent.ACTION_UP, 60, 200);
		// Waiting for the button release, the last call of the four, means the whole sequence is
		// in the list before it is sliced.
		waitForCall("axis 0 258 0");
		// The slice starts at the first x call so earlier startup calls don't shift it. Axis 256
		// takes x 60 and 257 takes y 200, then 258 goes to 1 and back to 0.
		int at = calls().indexOf("axis 0 256 60");
		assertEquals(Arrays.asList("axis 0 256 60", "axis 0 257 200", "axis 0 258 1", "axis 0 258 0"), calls().subList(at, at + 4));
	}

	@Test
	public void pinchSendsTheWheel()
	{
		startGame();
		touch(MotionEvent.ACTION_DOWN, 60, 200);
		// The second finger goes down 100 px to the right of the first, so the starting span is
		// 100.
		touch(POINTER_DOWN, 60, 200, 160, 200);
		sleep(40);
		touch(MotionEvent.ACTION_MOVE, 60, 200, 180, 200);
		sleep(70);
		touch(MotionEvent.ACTION_MOVE, 60, 200, 150, 200);
		idle();
		// The wheel is expected to get one positive value as the fingers spread and one negative
		// value as they close.
		assertTrue(calls().containsAll(Arrays.asList("axis 0 262 240", "axis 0 262 -280")));
		// A pinch must not send a button press.
		assertFalse(calls().contains("axis 0 258 1"));
	}

	@Test
	public void scalingButtonZoomsTheViewUntilPressedAgain()
	{
		startGame();
		// Child 0 of the root layout is the render view whose scale is checked; child 1 is the
		// overlay.
		View view = activity.rootLayout.getChildAt(0);
		TextView status = activity.findViewById(0x7f0800a8);
		pressScalingButton();
		assertEquals("拡大・縮小モード（100%）", status.getText().toString());

		touch(MotionEvent.ACTION_DOWN, 60, 200);
		touch(POINTER_DOWN, 60, 200, 160, 200);
		sleep(40);
		// The span grows from 100 to 250, and 250 / 100 gives the expected 2.5x scale.
		touch(MotionEvent.ACTION_MOVE, 60, 200, 310, 200);
		assertEquals(2.5f, view.getScaleX(), 0.01f);
		sleep(40);
		// A span of 900 would be 9x, yet the scale is expected to stop at 6x; the status shows
		// 600% after release.
		touch(MotionEvent.ACTION_MOVE, 0, 200, 900, 200);
		assertEquals(6f, view.getScaleX(), 0.01f);
		touch(POINTER_UP, 0, 200, 900, 200);
		touch(MotionEvent.ACTION_UP, 0, 200);
		idle();
		assertEquals("拡大・縮小モード（600%）", status.getText().toString());
		assertFalse(calls().contains("axis 0 258 1"));

		// The pause keeps these taps apart from the pinch's release. One tap leaves 6x, and a
		// second tap right after it resets the view to 1x.
		sleep(350);
		touch(MotionEvent.ACTION_DOWN, 60, 200);
		touch(MotionEvent.ACTION_UP, 60, 200);
		assertEquals(6f, view.getScaleX(), 0.01f);
		touch(MotionEvent.ACTION_DOWN, 60, 200);
		touch(MotionEvent.ACTION_UP, 60, 200);
		assertEquals(1f, view.getScaleX(), 0.01f);

		// Pressing the scaling button again ends zoom mode: inputMode returns to 0 and the status
		// text is cleared.
		pressScalingButton();
		assertEquals(0, StreamingGamepadController.inputMode);
		assertEquals("", status.getText().toString());
	}

	@Test
	public void autoZoomEndsZoomAfterThreeIdleSeconds()
	{
		// commit() writes the setting before the screen starts, so the session reads auto zoom as
		// on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("streaming_autozoom_checkbox_key", true).commit();
		startGame();
		pressScalingButton();
		sleep(2500);
		// At 2.5 s zoom is still on; waitFor then allows up to 3 s more for auto zoom to switch it
		// off.
		assertEquals(1, StreamingGamepadController.inputMode);
		waitFor(() -> StreamingGamepadController.inputMode == 0);
		assertEquals("", ((TextView) activity.findViewById(0x7f0800a8)).getText().toString());
	}

	@Test
	public void centreAreaTapSendsTheStartKeyAfterAPause()
	{
		startGame();
		// The test taps the centre of the view with this id.
		int[] at = centreOf(0x7f0800a7);
		touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		touch(MotionEvent.ACTION_UP, at[0], at[1]);
		// The start key is pressed (19 1) and then released (19 0) about 100 ms later; waiting for
		// the release covers both.
		waitForCall("sendKey 19 0");
		sleep(200);
		// A tap on the centre area must not also act as a mouse click.
		assertFalse(calls().contains("axis 0 258 1"));

		sleep(6000);
		// After six idle seconds a new tap must still send the start key; clearing the list makes
		// the check see only calls that follow.
		GCGamePad.calls.clear();
		touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		touch(MotionEvent.ACTION_UP, at[0], at[1]);
		waitForCall("sendKey 19 0");
		assertTrue(calls().contains("sendKey 19 1"));

		// Pausing the screen is expected to end the thread named SessionThread, which is looked up
		// among all live threads.
		controller.pause();
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().equals("SessionThread")));
	}

	@Test
	public void joystickRegistersThePadAndSendsScaledAxesUntilUnplugged()
	{
		startGame();
		InputManager inputManager = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
		// An axis value of 0.5 is sent as 16384 (0.5 × 32768). A value of 0.05 lies within the 0.1
		// flat range and is sent as 0.
		assertTrue(activity.dispatchGenericMotionEvent(joystick(inputManager, pad(7, "Wireless Controller"), 0.5f, 0.05f)));
		assertTrue(calls().containsAll(Arrays.asList("register 1 Wireless Controller 2", "axis 1 0 16384", "axis 1 1 0")));

		activity.dispatchGenericMotionEvent(joystick(inputManager, pad(8, "Some Pad"), -1f, 0f));
		// A pad with a name other than the first is registered as the common gamepad, and -1 is
		// sent as -32768.
		assertTrue(calls().containsAll(Arrays.asList("register 2 Android common gamepad 2", "axis 2 0 -32768")));

		// Unplugging pad 7 must release only index 1; pad 8 keeps index 2.
		shadowOf(inputManager).removeInputDevice(7);
		waitForCall("release 1");
		assertFalse(calls().contains("release 2"));

		// the next pad takes the freed index, not the one pad 8 still holds
		activity.dispatchGenericMotionEvent(joystick(inputManager, pad(9, "Some Pad"), 0f, 1f));
		assertTrue(calls().contains("register 1 Android common gamepad 2"));

		// a pad plugged in just after the last one left is still released when unplugged
		shadowOf(inputManager).removeInputDevice(9);
		// Index 1 is released a second time when pad 9, its next holder, is unplugged.
		waitFor(() -> Collections.frequency(calls(), "release 1") == 2);
		shadowOf(inputManager).removeInputDevice(8);
		waitForCall("release 2");
		activity.dispatchGenericMotionEvent(joystick(inputManager, pad(10, "Some Pad"), 0f, 1f));
		shadowOf(inputManager).removeInputDevice(10);
		// With pads 8 and 9 gone, pad 10 takes index 1, so unplugging it makes the third release
		// of index 1.
		waitFor(() -> Collections.frequency(calls(), "release 1") == 3);
	}

	@Test
	public void controlsFadeOutAfterIdleAndComeBackOnTouch()
	{
		startGame();
		View overlay = activity.rootLayout.getChildAt(1);
		// With default settings the overlay is expected to fade out within waitFor's 3 s limit.
		waitFor(() -> overlay.getVisibility() != View.VISIBLE);
		touch(MotionEvent.ACTION_DOWN, 60, 200);
		idle();
		// A single down touch is enough to bring the overlay back.
		assertEquals(View.VISIBLE, overlay.getVisibility());
	}

	@Test
	public void controlsStayWhenFadeOutIsOff()
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("streaming_gamepad_fadeout_checkbox_key", false).commit();
		startGame();
		touch(MotionEvent.ACTION_DOWN, 60, 200);
		touch(MotionEvent.ACTION_UP, 60, 200);
		// With fade-out off, the overlay is still visible 3.3 s after the last touch.
		sleep(3300);
		assertEquals(View.VISIBLE, activity.rootLayout.getChildAt(1).getVisibility());
	}

	void pressScalingButton()
	{
		// The press goes to the button's own centre, so it lands inside the button's bounds.
		int[] at = centreOf(R.id.gamepad_display_scaling);
		touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		touch(MotionEvent.ACTION_UP, at[0], at[1]);
		idle();
	}

	static InputDevice pad(int id, String name)
	{
		// Both sticks range from -1 to 1 with a flat of 0.1 and no fuzz or resolution.
		return InputDeviceBuilder.newBuilder().setId(id).setName(name).setSources(InputDevice.SOURCE_JOYSTICK)
				.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
				.addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0).build();
	}

	/** A stick moved on a pad that is plugged in. */
	static MotionEvent joystick(InputManager inputManager, InputDevice pad, float x, float y)
	{
		// The pad is added before its event is built, so InputManager knows its id when the event
		// arrives; every joystick call adds it again.
		shadowOf(inputManager).addInputDevice(pad);
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
		properties[0].toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
		coords[0].setAxisValue(MotionEvent.AXIS_X, x);
		coords[0].setAxisValue(MotionEvent.AXIS_Y, y);
		// The event carries the pad's id as its device id and the joystick as its source; its
		// times are 0.
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, pad.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
		// setDevice makes the event's getDevice return this pad.
		shadowOf(event).setDevice(pad);
		return event;
	}
}
