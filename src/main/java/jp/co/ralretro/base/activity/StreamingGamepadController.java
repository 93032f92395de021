/*
 * Turns raw touch events on a streaming gamepad overlay into Handler messages and queued mouse
 * actions, using only static state that every caller shares. handleTouchEvent sends each
 * MotionEvent action to onPointerDown, to onPointerUp or to inline move logic. A hit on a button
 * sends its key code as a MESSAGE_TYPE_KEY message. Other touches drive the MouseDelayThread
 * cursor while inputMode is 0, or a pinch-and-pan zoom passed to StreamingModeActivity while it is
 * nonzero. A collect*Ids method must run first to bind hostActivity and rootView and list view
 * names; then the matching setup*Layout method builds slots from the resolved ids, and
 * updateLayoutBounds refreshes their hit areas.
 */
package jp.co.ralretro.base.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.gamepad.MouseDelayThread;
import jp.co.tb.kan4.R;
import util.AppLog;

import java.util.Timer;
import java.util.TimerTask;

public class StreamingGamepadController extends Fragment {
    private static int[] pointerSlots;
    /**
     * Slot index pressed by each pointer id, or -1 when that pointer holds no button. It has 12
     * entries, so pointer ids of 12 and above are ignored throughout.
     */
    private static int[] pointerOwners;
    private static int[][] slotBoundsA;
    private static int[][] slotBoundsB;
    private static int[][] slotBoundsC;
    private static MouseDelayThread inputListener;
    private static int layoutMode;
    private static int leftCenterX;
    private static int layoutState;
    private static int leftX;
    private static int topY;
    private static int centerX;
    private static int centerState;
    private static int originX;
    private static int originY;
    private static int endX;
    private static int endState;
    private static int endOriginX;
    private static int endOriginY;
    /**
     * An entry other than -1 makes sendPendingFeedback send one touch message for index 0 or 1.
     * The array starts as all zeros, and only setupDisplayLayout fills it with -1.
     */
    private static int[] pendingVibrations;
    static Handler messageHandler;
    static FragmentActivity hostActivity;
    static ViewGroup rootView;
    static View overlayView;
    private static SessionThread sessionTask;
    /**
     * Shared toggle for the code group tested in onPointerUp: false means the next lift keeps the
     * press, and true means the next lift releases it.
     */
    private static boolean stickPressed;
    public static String[][] defaultIdPairs;
    public static String[][] subIdPairs;
    public static String[][] displayIdPairs;
    public static String[][] dpadIdPairs;
    public static String[][] areaIdPairs;
    public static int[] dpadIds;
    public static int[] areaIds;
    public static int[] defaultKeyCodes;
    public static int[] subKeyCodes;
    public static int[] displayKeyCodes;
    /**
     * Hit areas of the active layout. Only the first slotCount entries are built by a setup method
     * and searched by findSlot.
     */
    private static InputSlot[] slots;
    private static int slotCount;
    private static int pendingReset;
    /**
     * Written only in onPointerDown, so the moveIntervalMs gate in ACTION_MOVE holds back
     * forwarded moves only during the first 100 ms after the latest finger goes down.
     */
    private static long lastSendTime;
    private static long moveIntervalMs;
    /**
     * 0 is mouse mode and 1 starts zoom mode. setInputMode then ORs in 2 (scaling button pressed
     * again), 16 (finger down) and 32 (one-finger drag), and clears 32 again through mode 128.
     */
    static int inputMode;
    private static boolean isPinching;
    private static int startX;
    private static int startY;
    /**
     * Nonzero while a two-finger mouse gesture is active. Mouse presses, releases and
     * single-pointer moves are suppressed until ACTION_POINTER_UP with two pointers sets it back
     * to 0.
     */
    private static int gestureState;
    /**
     * Finger spread at the last wheel step or pan check in mouse mode, used as the baseline for
     * the next comparison against 10 px.
     */
    private static double pinchDistance;
    private static long lastZoomTime;
    private static int anchorX;
    private static int anchorY;
    private static int lastX;
    private static int lastY;
    private static boolean fadeOutEnabled;
    private static Timer timer;
    private static TimerTask timerTask;
    /**
     * Current zoom factor, kept between 1.0 and 6.0 by the pinch code and set back to 1.0 by a
     * double tap or resetInput.
     */
    private static double zoomScale;
    /**
     * Spread that maps to a scale of 1.0 for the current pinch. A value of 0 means no baseline
     * yet, which makes ACTION_MOVE capture one.
     */
    private static double pinchBaseDistance;
    /**
     * Tapping inside this area starts or notifies the session thread instead of pressing a button.
     * It is tested before any slot.
     */
    private static InputSlot centerSlot;
    private static FadeOutThread fadeOutTask;
    private static ImageView hintImage;
    static Button leftButton;
    static Button rightButton;
    private static AnimatorSet hideAnimator;
    private static final Runnable showButtonsTask;
    static long lastActivityTime;
    static long timeoutMs;
    static long idleTimeoutMs;
    static long stopDelayMs;
    static long fadeDelayMs;
    static long lastInputTime;
    private static long lastTapTime;
    private static long lastMoveTime;

    public StreamingGamepadController() {
    }

    /**
     * Handles one finger going down at (x, y), checking in order the center area, a slot button
     * when buttonsEnabled, the zoom-mode tap logic, and finally a mouse-mode left press.
     * lastSendTime and lastInputTime are stamped before the pointer id check, so even ignored
     * pointers restart the move delay.
     */
    private static void onPointerDown(int x, int y, int pointerId, boolean buttonsEnabled) {
        long now = System.currentTimeMillis();
        lastSendTime = now;
        lastInputTime = now;
        // Pointer ids index the 12-entry pointerOwners array, so larger ids are dropped here.
        if (pointerId >= 12) {
            return;
        }

        if (centerSlot.contains(x, y)) {
            // The session thread is created on the first center tap and reused until stopSession
            // or resetSession clears it.
            if (sessionTask == null) {
                sessionTask = new SessionThread();
                sessionTask.start();
            }

            sessionTask.notifyTap();
            return;
        }

        if (buttonsEnabled && pointerId < 12) {
            int slotIndex = findSlot(x, y);
            if (slotIndex >= 0) {
                // The slot's view is disabled on press. For the scaling code, the release path in
                // onPointerUp enables it again when it leaves zoom mode.
                setSlotEnabled(slotIndex, false);
                Bundle bundle = new Bundle();
                int[] values = new int[] { slots[slotIndex].getCode(), 1 };
                bundle.putIntArray("sendValue", values);
                // the display scaling button switches the zoom mode instead of sending a key
                if (values[0] == 536870911) {
                    // The first press enters zoom mode 1 and applies the current scale. A press
                    // while already zooming only ORs in bit 2, which onPointerUp reads on release:
                    // inputMode 1 becomes 3 here, and that release sets it to 0.
                    if (inputMode == 0) {
                        setInputMode(1);
                        StreamingModeActivity.setScaleFlag(inputMode);
                        StreamingModeActivity.setScale((float) zoomScale, 0.0F, 0.0F);
                    } else {
                        setInputMode(2);
                    }

                    // Recording the owner lets onPointerUp find this slot by pointer id when the
                    // finger lifts.
                    pointerOwners[pointerId] = slotIndex;
                    vibrate();
                    return;
                }

                // While zooming, every other button is ignored and no owner is recorded, so
                // onPointerUp sends no release for it either.
                if (inputMode != 0) {
                    return;
                }

                Message message;
                // Integer.MAX_VALUE is the first code in both the default and sub tables. It goes
                // out as a mode change followed by any pending feedback. All other codes go as a
                // key.
                if (values[0] == Integer.MAX_VALUE) {
                    message = messageHandler.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_MODECHG);
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                    sendPendingFeedback();
                } else {
                    message = messageHandler.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_KEY);
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                }

                pointerOwners[pointerId] = slotIndex;
                vibrate();
                return;
            }
        }

        // A touch outside the buttons in zoom mode. If a drag is under way (bit 32), it only
        // clears that bit. Otherwise it records the tap start for the drag threshold in
        // ACTION_MOVE and checks for a double tap.
        if (inputMode != 0) {
            long currentTime = System.currentTimeMillis();
            // elapsed is taken before lastTapTime is overwritten. For taps at 1000 ms and 1250 ms
            // it is 250, which is under 300, so the zoom resets. After a drag sets lastTapTime to
            // 0, the next elapsed is huge and no reset happens.
            long elapsed = currentTime - lastTapTime;
            if ((inputMode & 32) != 0) {
                setInputMode(128);
            } else {
                lastTapTime = System.currentTimeMillis();
                startX = x;
                startY = y;
                // a quick second tap resets the zoom
                if (elapsed < 300L) {
                    zoomScale = 1.0D;
                    StreamingModeActivity.setScale((float) zoomScale, 10.0F, 10.0F);
                }
            }

        } else {
            // Mouse mode: a running two-finger gesture swallows new presses. Otherwise the cursor
            // moves to the touch point and the left button goes down.
            if (gestureState != 0) {
                return;
            }
            MouseDelayThread.queueMove(x, y);
            MouseDelayThread.queueTap(StreamingModeActivity.GC_AXIS_MOUSE_BUTTON_LEFT, 1);
        }
    }

    /**
     * The handler is replaced on every call. The method returns true only for throttled moves.
     */
    public static boolean handleTouchEvent(Handler handler, MotionEvent event, boolean buttonsEnabled) {
        messageHandler = handler;
        // Any touch brings hidden controls back and counts as input for the fade-out idle timing.
        if (fadeOutTask != null && fadeOutTask.isHidden()) {
            fadeOutTask.reveal();
            lastInputTime = System.currentTimeMillis();
        }

        if (inputMode != 0) {
            lastActivityTime = System.currentTimeMillis();
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            int pointerCount = event.getPointerCount();
            int pointerId = event.getPointerId(0);
            int x = (int) event.getX();
            int y = (int) event.getY();
            // A first finger in zoom mode sets bit 16 and anchors scaling at that finger. When
            // pointer 0 holds a button, the anchor is (0, 0) instead.
            if (inputMode != 0 && pointerCount >= 1 && !isPinching) {
                int pointX = 0;
                int pointY = 0;
                if (pointerOwners[0] == -1) {
                    pointX = (int) event.getX(0);
                    pointY = (int) event.getY(0);
                }

                setInputMode(16);
                StreamingModeActivity.setScalePoint(pointX, pointY);
            }

            onPointerDown(x, y, pointerId, buttonsEnabled);
            // Fade-out is stopped while a finger is down. pendingReset lets the matching ACTION_UP
            // restart it once.
            cancelFadeOut();
            pendingReset = 1;
            break;
        }
        case MotionEvent.ACTION_UP: {
            int pointerId = event.getPointerId(0);
            onPointerUp(pointerId, buttonsEnabled);
            // Fade-out restarts only when buttons are enabled and a down has been seen since the
            // last restart.
            if (buttonsEnabled && pendingReset != 0) {
                pendingReset = 0;
                startFadeOut();
            }

            // Pending feedback is flushed on every final lift, not only after a mode-change
            // button.
            sendPendingFeedback();
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            long now = System.currentTimeMillis();
            // Moves are throttled to one every 30 ms after the last processed move. With
            // lastMoveTime at 1000, an event at 1025 returns early and one at 1031 proceeds.
            // lastMoveTime changes only at the end of a processed move.
            long nextMoveTime = 30L + lastMoveTime;
            if (now <= nextMoveTime) {
                return true;
            }

            int pointerCount = event.getPointerCount();
            // two-finger gesture: pinch sends a zoom value, parallel drag moves the pointer
            if (gestureState != 0 && pointerCount >= 2) {
                int found = 0;
                int firstX = 0;
                int firstY = 0;

                // Only pointer indices 0 and 1 are examined, and an index whose pointerOwners
                // entry is set is skipped. The first free pointer is stored, and the second one
                // triggers the comparison.
                for (int index = 0; index < 2; ++index) {
                    if (pointerOwners[index] == -1) {
                        float rawX = event.getX(index);
                        if (found != 0) {
                            int secondX = (int) rawX;
                            int secondY = (int) event.getY(index);
                            int midX = (firstX + secondX) / 2;
                            int midY = (firstY + secondY) / 2;
                            int dx = secondX - firstX;
                            int dy = secondY - firstY;
                            double distance = Math.sqrt(dx * dx + dy * dy);
                            // The delta is measured against the last recorded spread. For example,
                            // going from 100 px to 115 px is a delta of 15, which is over 10, so
                            // the wheel gets 240. Shrinking by more than 10 px sends -280
                            // instead. Both directions wait more than 60 ms after lastZoomTime.
                            double delta = distance - pinchDistance;
                            if (delta > 10.0D) {
                                // This break leaves only the for loop. A wheel step within 60 ms
                                // of the previous one is dropped, and the rest of the move
                                // handling still runs.
                                if (System.currentTimeMillis() - lastZoomTime <= 60L) {
                                    break;
                                }

                                lastZoomTime = System.currentTimeMillis();
                                pinchDistance = distance;
                                anchorX = firstX;
                                anchorY = firstY;
                                lastX = secondX;
                                lastY = secondY;
                                // Before each wheel step, the listener's delayed action 1 is
                                // cancelled, and both finger positions become the new pan anchors.
                                inputListener.cancelDelayed(1);
                                Bundle bundle = new Bundle();
                                bundle.putIntArray("sendValue", new int[]{240});
                                Message message = messageHandler.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_MOUSE_WHEEL);
                                message.setData(bundle);
                                messageHandler.sendMessage(message);
                                setGestureState(32);
                            } else if (delta < -10.0D) {
                                if (System.currentTimeMillis() - lastZoomTime <= 60L) {
                                    break;
                                }

                                lastZoomTime = System.currentTimeMillis();
                                pinchDistance = distance;
                                anchorX = firstX;
                                anchorY = firstY;
                                lastX = secondX;
                                lastY = secondY;
                                inputListener.cancelDelayed(1);
                                Bundle bundle = new Bundle();
                                bundle.putIntArray("sendValue", new int[]{-280});
                                Message message = messageHandler.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_MOUSE_WHEEL);
                                message.setData(bundle);
                                messageHandler.sendMessage(message);
                                setGestureState(32);
                            } else {
                                // A spread change of 10 px or less is treated as a two-finger pan.
                                // Each finger's travel is measured from its anchor: moves of (20,
                                // 25) and (24, 24) give about 32.0 and 33.9 px, both over 30, so
                                // the cursor moves to the midpoint and the anchors reset.
                                // pinchDistance follows the spread on every pass, so slow
                                // spreading never adds up to a wheel step.
                                int firstDx = firstX - anchorX;
                                int firstDy = firstY - anchorY;
                                double firstMoved = Math.sqrt(firstDx * firstDx + firstDy * firstDy);
                                int secondDx = secondX - lastX;
                                int secondDy = secondY - lastY;
                                double secondMoved = Math.sqrt(secondDx * secondDx + secondDy * secondDy);
                                pinchDistance = distance;
                                if (firstMoved > 30.0D && secondMoved > 30.0D) {
                                    anchorX = firstX;
                                    anchorY = firstY;
                                    lastX = secondX;
                                    lastY = secondY;
                                    MouseDelayThread.queueMove(midX, midY);
                                    setGestureState(16);
                                }
                            }
                            break;
                        }
                        firstX = (int) rawX;
                        firstY = (int) event.getY(index);
                        found++;
                    }
                }
            }

            // Captures the pinch baseline on a move when pinchBaseDistance is still 0, the same
            // way ACTION_POINTER_DOWN does.
            if (isPinching && pointerCount >= 2 && pinchBaseDistance == 0.0D) {
                int found = 0;
                int firstX = 0;
                int firstY = 0;

                for (int index = 0; index < 2; ++index) {
                    if (pointerOwners[index] == -1) {
                        int pointX = (int) event.getX(index);
                        if (found != 0) {
                            int pointY = (int) event.getY(index);
                            int dx = pointX - firstX;
                            int dy = pointY - firstY;
                            pinchBaseDistance = Math.sqrt(dx * dx + dy * dy);
                            float centerPointX = (pointX + firstX) / 2.0F;
                            float centerPointY = (pointY + firstY) / 2.0F;
                            StreamingModeActivity.setScalePoint(centerPointX, centerPointY);
                            StreamingModeActivity.setScale((float) zoomScale, centerPointX, centerPointY);
                            // Dividing by the current scale keeps the zoom continuous. With a 300
                            // px spread at zoomScale 2.0 the base becomes 150, so the same spread
                            // still maps to 2.0 and the image does not jump.
                            if (zoomScale != 1.0D) {
                                pinchBaseDistance /= zoomScale;
                            }
                            break;
                        }

                        firstY = (int) event.getY(index);
                        found++;
                        firstX = pointX;
                    }
                }
            }

            if (isPinching && pointerCount >= 2 && pinchBaseDistance != 0.0D) {
                int found = 0;
                int firstX = 0;
                int firstY = 0;

                for (int index = 0; index < 2; ++index) {
                    if (pointerOwners[index] == -1) {
                        if (found != 0) {
                            int pointX = (int) event.getX(index);
                            int pointY = (int) event.getY(index);
                            int dx = pointX - firstX;
                            int dy = pointY - firstY;
                            // Scale is the spread divided by the baseline, then clamped to 1..6.
                            // With a base of 150, a 600 px spread gives 4.0, and 1200 px would
                            // give 8.0, which is clamped to 6.0.
                            zoomScale = Math.sqrt(dx * dx + dy * dy) / pinchBaseDistance;
                            if (zoomScale < 1.0D) {
                                zoomScale = 1.0D;
                            } else if (zoomScale > 6.0D) {
                                zoomScale = 6.0D;
                            }

                            StreamingModeActivity.setScale((float) zoomScale, (pointX + firstX) / 2.0F, (pointY + firstY) / 2.0F);
                            break;
                        }

                        firstX = (int) event.getX(index);
                        firstY = (int) event.getY(index);
                        found++;
                    }
                }
            }

            // A single free finger in zoom mode becomes a drag once it moves past the squared
            // limit of 200 on either axis from the tap start. dx 15 gives 225 and counts; dx 14
            // gives 196 and does not. lastTapTime is zeroed so the next tap cannot count as a
            // double tap.
            if (inputMode != 0 && pointerCount >= 1 && !isPinching && pointerOwners[0] == -1) {
                int pointX = (int) event.getX(0);
                int pointY = (int) event.getY(0);
                int dx = pointX - startX;
                int dy = pointY - startY;
                if (dx * dx > 200L || dy * dy > 200L) {
                    lastTapTime = 0L;
                    setInputMode(32);
                    StreamingModeActivity.setScale((float) zoomScale, pointX, pointY);
                }
            }

            long currentTime = System.currentTimeMillis();
            // For each pointer with an id below 12: a button-owned pointer is never forwarded, and
            // a free pointer moves the mouse cursor only in mouse mode with no two-finger gesture.
            if (lastSendTime + moveIntervalMs <= currentTime) {
                for (int index = 0; index < pointerCount; ++index) {
                    int pointerId = event.getPointerId(index);
                    int pointX = (int) event.getX(index);
                    int pointY = (int) event.getY(index);
                    lastInputTime = System.currentTimeMillis();
                    if (pointerId < 12) {
                        if (buttonsEnabled && pointerOwners[pointerId] >= 0) {
                            findSlot(pointX, pointY);
                        } else if (inputMode == 0 && gestureState == 0) {
                            MouseDelayThread.queueMove(pointX, pointY);
                        }
                    }
                }
            }

            lastMoveTime = System.currentTimeMillis();
            break;
        }
        case MotionEvent.ACTION_POINTER_DOWN: {
            int pointerCount = event.getPointerCount();
            int actionIndex = event.getActionIndex();
            int pointerId = event.getPointerId(actionIndex);
            int x = (int) event.getX(actionIndex);
            int y = (int) event.getY(actionIndex);
            // In mouse mode a second finger begins a two-finger gesture. The spread and both
            // positions become the baselines used by ACTION_MOVE, the left button is released, and
            // the cursor jumps to the midpoint.
            if (inputMode == 0 && pointerCount >= 2) {
                int found = 0;
                int firstX = 0;
                int firstY = 0;

                for (int index = 0; index < 2; ++index) {
                    if (pointerOwners[index] == -1) {
                        int pointX = (int) event.getX(index);
                        int pointY = (int) event.getY(index);
                        if (found != 0) {
                            int midX = (firstX + pointX) / 2;
                            int midY = (firstY + pointY) / 2;
                            int dx = pointX - firstX;
                            int dy = pointY - firstY;
                            pinchDistance = Math.sqrt(dx * dx + dy * dy);
                            anchorX = firstX;
                            anchorY = firstY;
                            lastX = pointX;
                            lastY = pointY;
                            MouseDelayThread.queueTap(StreamingModeActivity.GC_AXIS_MOUSE_BUTTON_LEFT, 0);
                            MouseDelayThread.queueMove(midX, midY);
                            break;
                        }

                        found++;
                        firstX = pointX;
                        firstY = pointY;
                    }
                }

                // Both calls run, and gestureState ends at 16.
                setGestureState(1);
                setGestureState(16);
            }

            // In zoom mode a second finger starts a pinch: bit 16 is set, isPinching is raised,
            // and the baseline spread is captured, divided by the current scale as in ACTION_MOVE.
            if (inputMode != 0 && pointerCount >= 2) {
                setInputMode(16);
                isPinching = true;
                int found = 0;
                int firstX = 0;
                int firstY = 0;

                for (int index = 0; index < 2; ++index) {
                    if (pointerOwners[index] == -1) {
                        if (found != 0) {
                            int pointX = (int) event.getX(index);
                            int pointY = (int) event.getY(index);
                            int dx = pointX - firstX;
                            int dy = pointY - firstY;
                            pinchBaseDistance = Math.sqrt(dx * dx + dy * dy);
                            float centerPointX = (pointX + firstX) / 2.0F;
                            float centerPointY = (pointY + firstY) / 2.0F;
                            StreamingModeActivity.setScalePoint(centerPointX, centerPointY);
                            StreamingModeActivity.setScale((float) zoomScale, centerPointX, centerPointY);
                            if (zoomScale != 1.0D) {
                                pinchBaseDistance /= zoomScale;
                            }
                            break;
                        }

                        firstX = (int) event.getX(index);
                        firstY = (int) event.getY(index);
                        found++;
                    }
                }
            }

            // The new finger then goes through the normal press path, so a second finger that
            // lands on a button still presses it.
            onPointerDown(x, y, pointerId, buttonsEnabled);
            break;
        }
        case MotionEvent.ACTION_POINTER_UP: {
            int actionIndex = event.getActionIndex();
            int pointerCount = event.getPointerCount();
            int pointerId = event.getPointerId(actionIndex);
            // getPointerCount still includes the lifting finger, so a count of 2 means one finger
            // remains. Clearing pinchBaseDistance makes the next pinch capture a fresh baseline.
            if (isPinching && pointerCount == 2) {
                isPinching = false;
                pinchBaseDistance = 0.0D;
            }

            onPointerUp(pointerId, buttonsEnabled);
            if (gestureState != 0 && pointerCount == 2) {
                setGestureState(0);
            }
        }
        }

        return false;
    }

    /**
     * Shuts down the session thread and clears the reference, so the next center tap creates a new
     * one. The fade-out thread is stopped as well.
     */
    public static void stopSession() {
        AppLog.log("stopSession(StreamingMode)");
        if (sessionTask != null) {
            sessionTask.shutdown();
        }

        sessionTask = null;
        cancelFadeOut();
    }

    /**
     * Stops fade-out first. When a handler has been set, it sends a press of code 19, blocks the
     * calling thread for 100 ms, then sends the release; afterwards the session thread is shut
     * down and cleared. Code 19 is the code the third slot sends in both the default and sub
     * tables.
     */
    public static void resetSession() {
        cancelFadeOut();
        if (messageHandler != null) {
            Bundle pressBundle = new Bundle();
            pressBundle.putIntArray("sendValue", new int[] { 19, 1 });
            Message message = messageHandler.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_KEY);
            message.setData(pressBundle);
            messageHandler.sendMessage(message);

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }

            Bundle releaseBundle = new Bundle();
            releaseBundle.putIntArray("sendValue", new int[] { 19, 0 });
            message = messageHandler.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_KEY);
            message.setData(releaseBundle);
            messageHandler.sendMessage(message);
        }

        if (sessionTask != null) {
            sessionTask.shutdown();
        }

        sessionTask = null;
    }

    /**
     * Returns to mouse mode at scale 1.0. setScaleFlag sees inputMode before setInputMode(0)
     * clears it, and setInputMode(0) runs before fadeOutEnabled takes its new value, so timeoutMs
     * follows the old flag. Slot 0, which in the display layout is the scaling button disabled on
     * press, is enabled again.
     */
    public static void resetInput(boolean restartFadeOut, boolean enableFadeOut) {
        zoomScale = 1.0D;
        StreamingModeActivity.setScale((float) zoomScale, 10.0F, 10.0F);
        StreamingModeActivity.setScaleFlag(inputMode);
        StreamingModeActivity.clearScale();
        setInputMode(0);
        setSlotEnabled(0, true);
        fadeOutEnabled = enableFadeOut;
        if (!enableFadeOut) {
            if (timer != null) {
                timer.cancel();
            }
        }

        refreshButtons();
        // When asked, a new fade-out thread starts and the controls are revealed at once, with
        // lastInputTime stamped so the idle count starts from now.
        if (restartFadeOut) {
            startFadeOut();
            if (fadeOutTask != null) {
                fadeOutTask.reveal();
            }
            lastInputTime = System.currentTimeMillis();
        }

        showButtons();
    }

    /**
     * Writes to the mouse_status TextView of hostActivity, so a collect method must have bound the
     * activity first.
     */
    public static void clearMessage() {
        ((TextView) hostActivity.findViewById(R.id.mouse_status)).setText("");
    }

    public static void animateButtonsOut() {
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        if (leftButton.isEnabled()) {
            return;
        }

        if (!leftButton.isEnabled()) {
            return;
        }

        ObjectAnimator leftAnimator = ObjectAnimator.ofFloat(leftButton, "y", leftButton.getTop(), hintImage.getTop() + leftButton.getHeight());
        ObjectAnimator rightAnimator = ObjectAnimator.ofFloat(rightButton, "y", rightButton.getTop(), hintImage.getTop() + rightButton.getHeight());
        hideAnimator = new AnimatorSet();
        hideAnimator.playTogether(leftAnimator, rightAnimator);
        hideAnimator.addListener(new AnimatorEndListener());
        hideAnimator.setDuration(1000L);
        hideAnimator.start();
    }

    /**
     * Shows both hint buttons now and posts showButtonsTask to run 1 s later on the calling
     * thread's Looper, so it must be called on a thread that has one.
     */
    public static void showButtons() {
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        (new Handler(Looper.myLooper())).postDelayed(showButtonsTask, 1000L);
    }

    /**
     * Returns the first slot in table order whose bounds contain the point, or -1 when none does.
     * The bounds come from the last updateLayoutBounds call.
     */
    private static int findSlot(int x, int y) {
        for (int index = 0; index < slotCount; ++index) {
            if (slots[index].contains(x, y)) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Releases whatever the pointer pressed. A button sends its code with 0. In mouse mode, a free
     * pointer releases the left mouse button unless a two-finger gesture is active. In zoom mode,
     * a free pointer does nothing.
     */
    private static void onPointerUp(int pointerId, boolean buttonsEnabled) {
        lastInputTime = System.currentTimeMillis();
        if (pointerId < 12) {
            Message message;
            if (buttonsEnabled && pointerOwners[pointerId] >= 0) {
                Bundle bundle = new Bundle();
                int slotIndex = pointerOwners[pointerId];
                int[] values = new int[]{slots[slotIndex].getCode(), 0};
                // The scaling button leaves zoom mode only when bit 2 was set by a second press.
                // Releasing the first press keeps zoom mode on and keeps its view disabled.
                if (values[0] == 536870911) {
                    if ((inputMode & 2) != 0) {
                        setInputMode(0);
                        StreamingModeActivity.setScaleFlag(inputMode);
                        StreamingModeActivity.clearScale();
                        setSlotEnabled(slotIndex, true);
                    }

                    pointerOwners[pointerId] = -1;
                } else if (values[0] != Integer.MAX_VALUE) {
                    // codes of this group are only released on every second lift
                    if ((values[0] & -65536) == 1879113728) {
                        // The first lift keeps the press active and disables the view. The next
                        // lift of any button in this group sends the release, because stickPressed
                        // is shared. 1879113734 in defaultKeyCodes is 6 above the masked value, so
                        // it falls into this group.
                        if (!stickPressed) {
                            setSlotEnabled(slotIndex, false);
                            stickPressed = true;
                        } else {
                            stickPressed = false;
                            bundle.putIntArray("sendValue", values);
                            message = messageHandler.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_KEY);
                            message.setData(bundle);
                            messageHandler.sendMessage(message);
                            pointerOwners[pointerId] = -1;
                        }
                    } else {
                        bundle.putIntArray("sendValue", values);
                        message = messageHandler.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_KEY);
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                        pointerOwners[pointerId] = -1;
                    }
                }

            } else if (inputMode != 0) {
                return;
            } else {
                if (gestureState != 0) {
                    return;
                }

                // The listener's delayed action 0 is cancelled before the left button release is
                // queued.
                inputListener.cancelDelayed(0);
                MouseDelayThread.queueTap(StreamingModeActivity.GC_AXIS_MOUSE_BUTTON_LEFT, 0);
            }
        }
    }

    static void setHandler(Handler handler) {
        messageHandler = handler;
    }

    /**
     * Each pending entry sleeps 100 ms on the calling thread and then sends MESSAGE_TYPE_TOUCH0_SEND
     * for index 0 or MESSAGE_TYPE_TOUCH1_SEND for index 1.
     */
    private static void sendPendingFeedback() {
        // Only indices 0 and 1 are checked, and each sent entry goes back to -1 so it goes out
        // once.
        for (int index = 0; index < 2; ++index) {
            if (pendingVibrations[index] != -1) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Bundle bundle = new Bundle();
                int[] values = new int[]{100, 150, 0};
                Message message = messageHandler.obtainMessage(index == 0 ? StreamingModeActivity.MESSAGE_TYPE_TOUCH0_SEND : StreamingModeActivity.MESSAGE_TYPE_TOUCH1_SEND);
                bundle.putIntArray("sendValue", values);
                message.setData(bundle);
                messageHandler.sendMessage(message);
                pendingVibrations[index] = -1;
            }
        }

    }

    /**
     * Only 0, 1, 16 and 32 are stored; any other value leaves gestureState unchanged.
     */
    private static void setGestureState(int state) {
        switch (state) {
        case 0:
            gestureState = state;
            break;
        case 1:
            gestureState = state;
            break;
        case 16:
            gestureState = state;
            break;
        case 32:
            gestureState = state;
        }

    }

    public static void setMessage(String text) {
        ((TextView) hostActivity.findViewById(R.id.mouse_status)).setText(text);
    }

    /**
     * Modes 0 and 1 replace inputMode, while 2, 16 and 32 OR in a bit and 128 clears bit 32
     * through the 0xdf mask. For example, 1 becomes 17 after 16, 49 after 32, and 17 again after
     * 128. Every call stamps lastActivityTime.
     */
    private static void setInputMode(int mode) {
        lastActivityTime = System.currentTimeMillis();
        if (mode == 0) {
            inputMode = mode;
            if (fadeOutEnabled) {
                timeoutMs = 3000L;
            }

            if (timer != null) {
                timer.cancel();
            }

            timer = null;
        }

        if (mode == 1) {
            inputMode = mode;
            // The poll timer is created only when none exists and fade-out is enabled. It is a
            // daemon Timer that runs PeriodicPollTask every 100 ms after a 100 ms delay; mode 0
            // cancels and drops it.
            if (timer == null && fadeOutEnabled) {
                timeoutMs = 3000L;
                timerTask = new PeriodicPollTask();
                timer = new Timer(true);
                timer.schedule(timerTask, 100L, 100L);
            }
        }

        if (mode == 2) {
            inputMode |= mode;
        }

        if (mode == 16) {
            timeoutMs = 3000L;
            inputMode |= mode;
        }

        if (mode == 32) {
            timeoutMs = 3000L;
            inputMode |= mode;
        }

        if (mode == 128) {
            timeoutMs = 3000L;
            inputMode &= 0xdf;
        }

    }

    public static void setInputListener(MouseDelayThread listener) {
        inputListener = listener;
    }

    /**
     * Hides and reshows both buttons, requesting focus in between, and drops the stored hide
     * animation.
     */
    public static void refreshButtons() {
        hideAnimator = null;
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        leftButton.requestFocus();
        rightButton.requestFocus();
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the fade-out preference, which defaults to on, on every call. When it is on, a fresh
     * FadeOutThread starts; otherwise any running one is cancelled.
     */
    private static void startFadeOut() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(hostActivity.getApplicationContext());
        if (preferences.getBoolean("streaming_gamepad_fadeout_checkbox_key", true)) {
            AppLog.logTagged("Single App game UI", "**************FadeOut ON");
            fadeOutTask = new FadeOutThread();
            fadeOutTask.start();
        } else {
            cancelFadeOut();
            AppLog.logTagged("Single App game UI", "**************FadeOut OFF");
        }

    }

    /**
     * Reveals the controls before terminating the thread, so they are not left hidden.
     */
    private static void cancelFadeOut() {
        if (fadeOutTask != null) {
            if (fadeOutTask.isHidden()) {
                fadeOutTask.reveal();
            }

            fadeOutTask.terminate();
            fadeOutTask = null;
        }
    }

    /**
     * Clears the activity's scale, returns to mouse mode and enables slot 0 again, leaving
     * zoomScale, fade-out and the hint buttons untouched, unlike resetInput.
     */
    public static void resetScale() {
        StreamingModeActivity.setScaleFlag(inputMode);
        StreamingModeActivity.clearScale();
        setInputMode(0);
        setSlotEnabled(0, true);
    }

    /**
     * Looks up the slot's view under rootView by the slot's view id, so rootView must already be
     * bound.
     */
    private static void setSlotEnabled(int slotIndex, boolean enabled) {
        int viewId = slots[slotIndex].getViewId();
        rootView.findViewById(viewId).setEnabled(enabled);
    }

    public static void vibrate() {
        Vibrator vibrator = (Vibrator) hostActivity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Stamps lastTapTime, so a touch within 300 ms in zoom mode counts as a double tap and resets
     * the zoom.
     */
    public static void recordTap() {
        lastTapTime = System.currentTimeMillis();
    }

    public static void resetFadeOutTimer() {
        if (fadeOutTask != null && fadeOutTask.isHidden()) {
            fadeOutTask.reveal();
            lastInputTime = System.currentTimeMillis();
        }

    }

    /**
     * ids must hold the resolved view ids in the order collectDefaultIds listed their names: 11
     * slot ids paired with defaultKeyCodes, then 3 area ids stored in areaIds. All 12 pointers are
     * released, and the three area state fields are set to 0 so updateLayoutBounds captures the
     * area centers.
     */
    public static void setupDefaultLayout(int[] ids) {
        int index;
        for (index = 0; index < 12; ++index) {
            pointerSlots[index] = -2;
        }

        for (index = 0; index < 12; ++index) {
            pointerOwners[index] = -1;
        }

        for (index = 0; index < slotBoundsA.length; ++index) {
            slotBoundsA[index][0] = -3;
            slotBoundsA[index][1] = -3;
        }

        for (index = 0; index < slotBoundsB.length; ++index) {
            slotBoundsB[index][0] = -3;
            slotBoundsB[index][1] = -3;
        }

        for (index = 0; index < slotBoundsC.length; ++index) {
            slotBoundsC[index][0] = -3;
            slotBoundsC[index][1] = -3;
        }

        int idIndex = 0;
        slotCount = defaultIdPairs.length;

        for (int slot = 0; slot < slotCount; ++slot) {
            slots[idIndex] = new InputSlot(ids[slot], defaultKeyCodes[slot]);
            ++idIndex;
        }

        for (int area = 0; area < areaIdPairs.length; ++area) {
            areaIds[area] = ids[idIndex];
            ++idIndex;
        }

        layoutMode = 1;
        centerState = 0;
        endState = 0;
        layoutState = 0;
    }

    /**
     * Follows the same pattern with subIdPairs and subKeyCodes, then puts 4 dpad ids into dpadIds.
     * The area state fields are set to 1, so updateLayoutBounds leaves the recorded area positions
     * unchanged.
     */
    public static void setupSubLayout(int[] ids) {
        int index;
        for (index = 0; index < 12; ++index) {
            pointerSlots[index] = -2;
        }

        for (index = 0; index < 12; ++index) {
            pointerOwners[index] = -1;
        }

        for (index = 0; index < slotBoundsA.length; ++index) {
            slotBoundsA[index][0] = -3;
            slotBoundsA[index][1] = -3;
        }

        for (index = 0; index < slotBoundsB.length; ++index) {
            slotBoundsB[index][0] = -3;
            slotBoundsB[index][1] = -3;
        }

        for (index = 0; index < slotBoundsC.length; ++index) {
            slotBoundsC[index][0] = -3;
            slotBoundsC[index][1] = -3;
        }

        int idIndex = 0;
        slotCount = subIdPairs.length;

        for (int slot = 0; slot < slotCount; ++slot) {
            slots[idIndex] = new InputSlot(ids[slot], subKeyCodes[slot]);
            ++idIndex;
        }

        for (int dpad = 0; dpad < dpadIdPairs.length; ++dpad) {
            dpadIds[dpad] = ids[idIndex];
            ++idIndex;
        }

        layoutMode = 0;
        centerState = 1;
        endState = 1;
        layoutState = 1;
    }

    /**
     * hostActivity must already be set by collectDisplayIds. Both buttons start out hidden.
     */
    public static void setupDisplayLayout(int[] ids) {
        int index;
        for (index = 0; index < 12; ++index) {
            pointerSlots[index] = -2;
        }

        for (index = 0; index < 12; ++index) {
            pointerOwners[index] = -1;
        }

        for (index = 0; index < slotBoundsA.length; ++index) {
            slotBoundsA[index][0] = -3;
            slotBoundsA[index][1] = -3;
        }

        for (index = 0; index < slotBoundsB.length; ++index) {
            slotBoundsB[index][0] = -3;
            slotBoundsB[index][1] = -3;
        }

        for (index = 0; index < slotBoundsC.length; ++index) {
            slotBoundsC[index][0] = -3;
            slotBoundsC[index][1] = -3;
        }

        // This setup also resets pendingVibrations to -1.
        for (index = 0; index < pendingVibrations.length; ++index) {
            pendingVibrations[index] = -1;
        }

        int slotIndex = 0;
        // slotCount becomes 1, making the scaling button the only slot that findSlot searches.
        slotCount = displayIdPairs.length;

        for (int slot = 0; slot < slotCount; ++slot) {
            slots[slotIndex] = new InputSlot(ids[slot], displayKeyCodes[slot]);
            ++slotIndex;
        }

        layoutMode = 1;
        centerState = 1;
        endState = 1;
        layoutState = 1;
        leftButton = hostActivity.findViewById(R.id.gamepad_hint_left_button);
        rightButton = hostActivity.findViewById(R.id.gamepad_hint_right_button);
        hintImage = hostActivity.findViewById(R.id.gamepad_hint_image);
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Binds the activity and root view and resets every layout field and stickPressed. It then
     * writes the (name, type) pairs of the 11 default buttons, followed by the 3 areas, into
     * idPairs and returns 14, so idPairs needs at least 14 rows of two.
     */
    public static int collectDefaultIds(FragmentActivity activity, ViewGroup root, String[][] idPairs) {
        pendingReset = 0;
        stickPressed = false;
        hostActivity = activity;
        rootView = root;
        overlayView = null;
        layoutMode = 0;
        leftCenterX = 0;
        layoutState = 0;
        leftX = 0;
        topY = 0;
        centerX = 0;
        centerState = 0;
        originX = 0;
        originY = 0;
        endX = 0;
        endState = 0;
        endOriginX = 0;
        endOriginY = 0;
        int count = 0;

        for (int index = 0; index < defaultIdPairs.length; ++index) {
            idPairs[count][0] = defaultIdPairs[index][0];
            idPairs[count][1] = defaultIdPairs[index][1];
            ++count;
        }

        for (int index = 0; index < areaIdPairs.length; ++index) {
            idPairs[count][0] = areaIdPairs[index][0];
            idPairs[count][1] = areaIdPairs[index][1];
            ++count;
        }

        return count;
    }

    /**
     * Works like collectDefaultIds for the sub layout and returns 11 + 4 = 15. stickPressed is not
     * reset here.
     */
    public static int collectSubIds(FragmentActivity activity, ViewGroup root, String[][] idPairs) {
        pendingReset = 0;
        hostActivity = activity;
        rootView = root;
        overlayView = null;
        layoutMode = 0;
        leftCenterX = 0;
        layoutState = 0;
        leftX = 0;
        topY = 0;
        centerX = 0;
        centerState = 0;
        originX = 0;
        originY = 0;
        endX = 0;
        endState = 0;
        endOriginX = 0;
        endOriginY = 0;
        int count = 0;

        for (int index = 0; index < subIdPairs.length; ++index) {
            idPairs[count][0] = subIdPairs[index][0];
            idPairs[count][1] = subIdPairs[index][1];
            ++count;
        }

        for (int index = 0; index < dpadIdPairs.length; ++index) {
            idPairs[count][0] = dpadIdPairs[index][0];
            idPairs[count][1] = dpadIdPairs[index][1];
            ++count;
        }

        return count;
    }

    /**
     * Also records the overlay view and returns 1, for the single scaling button.
     */
    public static int collectDisplayIds(FragmentActivity activity, ViewGroup root, View overlay, String[][] idPairs) {
        pendingReset = 0;
        hostActivity = activity;
        rootView = root;
        overlayView = overlay;
        layoutMode = 0;
        leftCenterX = 0;
        layoutState = 0;
        leftX = 0;
        topY = 0;
        centerX = 0;
        centerState = 0;
        originX = 0;
        originY = 0;
        endX = 0;
        endState = 0;
        endOriginX = 0;
        endOriginY = 0;
        int count = 0;

        for (int index = 0; index < displayIdPairs.length; ++index) {
            idPairs[count][0] = displayIdPairs[index][0];
            idPairs[count][1] = displayIdPairs[index][1];
            ++count;
        }

        return count;
    }

    /**
     * Refreshes the bounds of every active slot and of the center area, then records area
     * positions. Each area is captured only while its state field is 0; that field then receives
     * the area's vertical center, so later calls keep the first capture. For an area at (100, 400)
     * sized 200×200, the origin is (100, 400) and the center is (200, 500).
     */
    public static void updateLayoutBounds() {
        for (int index = 0; index < slotCount; ++index) {
            slots[index].updateBounds();
        }

        if (centerSlot != null) {
            centerSlot.updateBounds();
        }

        ImageView rightArea = rootView.findViewById(areaIds[0]);
        if (rightArea != null) {
            int[] location = new int[2];
            rightArea.getLocationInWindow(location);
            if (centerState == 0) {
                originX = location[0];
                originY = location[1];
                centerX = location[0] + rightArea.getWidth() / 2;
                centerState = location[1] + rightArea.getHeight() / 2;
            }
        }

        ImageView secondRightArea = rootView.findViewById(areaIds[2]);
        if (secondRightArea != null) {
            int[] location = new int[2];
            secondRightArea.getLocationInWindow(location);
            if (endState == 0) {
                endOriginX = location[0];
                endOriginY = location[1];
                endX = location[0] + secondRightArea.getWidth() / 2;
                endState = location[1] + secondRightArea.getHeight() / 2;
            }
        }

        ImageView leftArea = rootView.findViewById(areaIds[1]);
        if (leftArea != null) {
            int[] location = new int[2];
            leftArea.getLocationInWindow(location);
            if (layoutState == 0) {
                leftX = location[0];
                topY = location[1];
                leftCenterX = location[0] + leftArea.getWidth() / 2;
                layoutState = location[1] + leftArea.getHeight() / 2;
            }
        }

    }

    static {
        pointerSlots = new int[12];
        pointerOwners = new int[12];
        slotBoundsA = new int[12][2];
        slotBoundsB = new int[12][2];
        slotBoundsC = new int[12][2];
        layoutMode = 0;
        leftCenterX = 0;
        layoutState = 0;
        leftX = 0;
        topY = 0;
        centerX = 0;
        centerState = 0;
        originX = 0;
        originY = 0;
        endX = 0;
        endState = 0;
        endOriginX = 0;
        endOriginY = 0;
        pendingVibrations = new int[12];
        sessionTask = null;
        stickPressed = false;
        defaultIdPairs = new String[][]{{"gamepad_menu_button", "id"}, {"gamepad_back", "id"}, {"gamepad_start", "id"}, {"gamepad_l_button", "id"}, {"gamepad_rr_button", "id"}, {"gamepad_r_button", "id"}, {"gamepad_1_button", "id"}, {"gamepad_2_button", "id"}, {"gamepad_3_button", "id"}, {"gamepad_4_button", "id"}, {"gamepad_rt_button", "id"}};
        subIdPairs = new String[][]{{"gamepad_menu_button", "id"}, {"gamepad_sub_back", "id"}, {"gamepad_sub_start", "id"}, {"gamepad_sub_l_button", "id"}, {"gamepad_sub_r_button", "id"}, {"gamepad_sub_lt_menu_button", "id"}, {"gamepad_sub_rt_menu_button", "id"}, {"gamepad_sub_1_button", "id"}, {"gamepad_sub_2_button", "id"}, {"gamepad_sub_3_button", "id"}, {"gamepad_sub_4_button", "id"}};
        displayIdPairs = new String[][]{{"gamepad_display_scaling", "id"}};
        dpadIdPairs = new String[][]{{"gamepad_dpad_up", "id"}, {"gamepad_dpad_down", "id"}, {"gamepad_dpad_right", "id"}, {"gamepad_dpad_left", "id"}};
        areaIdPairs = new String[][]{{"gamepad_r_area_bg", "id"}, {"gamepad_l_area", "id"}, {"gamepad_r2_area_bg", "id"}};
        dpadIds = new int[4];
        areaIds = new int[3];
        defaultKeyCodes = new int[]{Integer.MAX_VALUE, 9, 19, 5, 11, 1879113734, 3, 4, 1, 2, 8};
        subKeyCodes = new int[]{Integer.MAX_VALUE, 9, 19, 5, 6, 7, 8, 3, 4, 1, 2};
        displayKeyCodes = new int[]{536870911};
        // slotCount starts at 12 while slots holds no built entries, so a setup method must run
        // before findSlot or updateLayoutBounds.
        slotCount = 12;
        slots = new InputSlot[12];
        pendingReset = 0;
        lastSendTime = 0L;
        moveIntervalMs = 100L;
        inputMode = 0;
        isPinching = false;
        startX = 0;
        startY = 0;
        gestureState = 0;
        pinchDistance = 0.0D;
        lastZoomTime = 0L;
        anchorX = 0;
        anchorY = 0;
        lastX = 0;
        lastY = 0;
        fadeOutEnabled = false;
        timer = null;
        timerTask = null;
        zoomScale = 1.0D;
        pinchBaseDistance = 0.0D;
        // The center area is built once here with code -1, and no setup method replaces it.
        centerSlot = new InputSlot(R.id.gamepad_center_area, -1);
        fadeOutTask = null;
        lastActivityTime = 0L;
        timeoutMs = 3000L;
        idleTimeoutMs = 5000L;
        fadeDelayMs = 3000L;
        lastInputTime = 0L;
        lastTapTime = 0L;
        hintImage = null;
        leftButton = null;
        rightButton = null;
        hideAnimator = null;
        showButtonsTask = new ShowButtonsRunnable();
        lastMoveTime = 0L;
    }
}
