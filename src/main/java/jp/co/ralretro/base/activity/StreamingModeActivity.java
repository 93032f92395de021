/*
 * Runs one full-screen game streaming session: onCreate reads host, port, token and account
 * extras, configures native audio and rendering through GCGamePad, starts a StreamingClientThread
 * and a GL view, and builds the gamepad overlay. Native callbacks, timers and touch input reach
 * the activity through the static mHandler and the static instance field. Static flags track the
 * handshake: input-only after CONNECT_SERVER, one GAMESTART message, one GAME_CONFIG that unblocks
 * input. onPause and onResume pause and unpause the game, show an ongoing notification and run a
 * three-minute idle timer while backgrounded, and onDestroy kills the process after cleanup.
 */
package jp.co.ralretro.base.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.gamepad.GamepadInputHandler;
import app.gamepad.GamepadSettingsFragment;
import app.gamepad.MouseDelayThread;
import jp.co.ralretro.base.nativeInterface.GCGamePad;
import jp.co.tb.kan4.R;
import jp.gcluster.app.SharedApplication;
import messages.ErrorMessages;
import render.BufferGLView;
import render.NativeBufferGLView;
import ui.BaseActivity;
import util.AppLog;
import util.NativeAudioConfig;

public class StreamingModeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned on every updateNotification call; teardownSession calls cancelAll on it, so
     * updateNotification must have run at least once before a teardown.
     */
    static NotificationManager notificationManager; // 通知管理

    /**
     * Created in onCreate only when the connection extras are valid; it stays null on the error
     * path and is cleared in onDestroy.
     */
    private StreamingClientThread clientThread = null; // NW接続スレッド

    /**
     * From the "purchase" extra; chooses between the two GAMESTART formats built in
     * recvAppMsgCallbackForNative.
     */
    private boolean purchased;
    /**
     * From the "playtime" extra; sent in GAMESTART only when purchased is false.
     */
    private int playTime;
    /**
     * From the "userinfo" extra; embedded after "p" in GAMESTART and forwarded to the preference
     * activity.
     */
    public String userInfo;
    /**
     * From the "systemtype" extra and compared as text ("0x100", "0x101", "0x280"); onCreate calls
     * equals on it whenever the connection extras are valid, so it must be present then.
     */
    static String systemType;

    /**
     * Set in onCreate; static callbacks and StreamingHandler reach the activity only through it,
     * so they assume onCreate has already run.
     */
    static StreamingModeActivity instance; // 自インスタンス（コンテキスト、通知登録などに使う場合があり）

    // 定数群
    private static final String TAG = "streaming";
    public static final String INTENT_KEY_RESTART_GAME = "restart_game";

    // メッセージキーやリソースキー用の定数
    private static final String MESSAGE_KEY = "sendValue";
    /**
     * Bundle key for the status text shown by MESSAGE_TYPE_MOUSE_STATUS.
     */
    private static final String MESSAGE_STATUS = "sendStatus";
    /**
     * Bundle key for the start error code posted with MESSAGE_TYPE_FAIL_START.
     */
    private static final String MESSAGE_ERROR = "error";
    /**
     * StreamingHandler acts only on KEY, DELAY_SEND_INPUT, DELAY_SEND_POS, MOUSE_WHEEL,
     * MOUSE_STATUS, MOUSE_STATUS_CLEAN, CONNECT_SERVER, GAME_CONFIG, FAIL_START, FAIL_START_OTHER
     * and STOPSCALING; any other what value passes through its switch with no effect.
     */
    private static final int MESSAGE_TYPE_DPAD = 1;
    static final int MESSAGE_TYPE_KEY = 2;
    private static final int MESSAGE_TYPE_MOUSE_BUTTONL = 3;
    private static final int MESSAGE_TYPE_MOUSE_POS = 4;
    private static final int MESSAGE_TYPE_ANALOGL = 5;
    private static final int MESSAGE_TYPE_ANALOGR = 6;
    static final int MESSAGE_TYPE_MODECHG = 7;
    private static final int MESSAGE_TYPE_MOUSE_BUTTONR = 8;
    static final int MESSAGE_TYPE_MOUSE_WHEEL = 9;
    private static final int MESSAGE_TYPE_MOUSE_BUTTONMID = 10;
    private static final int MESSAGE_TYPE_GAME_CONFIG = 11;
    private static final int MESSAGE_TYPE_MOUSE_STATUS = 12;
    private static final int MESSAGE_TYPE_MOUSE_STATUS_CLEAN = 13;
    private static final int MESSAGE_TYPE_MOUSE_BUTTONL_CANCEL = 14;
    private static final int MESSAGE_TYPE_DELAY_SEND_INPUT = 15;
    private static final int MESSAGE_TYPE_DELAY_SEND_POS = 16;
    static final int MESSAGE_TYPE_FAIL_START = 17;
    private static final int MESSAGE_TYPE_FAIL_START_OTHER = 18;
    private static final int MESSAGE_TYPE_CLOSEMENU = 20;
    static final int MESSAGE_TYPE_TOUCH0_SEND = 30;
    static final int MESSAGE_TYPE_TOUCH1_SEND = 31;
    static final int MESSAGE_TYPE_STOPSCALING = 32;
    private static final int MESSAGE_TYPE_CONNECT_SERVER = 40;
    private static final int MESSAGE_TYPE_START_RENDER = 41;
    private final static String INPUT_DEVICE_HEADER = "SingleGameApp ";
    private final static String INPUT_DEVICE_FOOTER = ";Android";
    /**
     * Evaluates to "SingleGameApp Android".
     */
    private final static String INPUT_DEVICE_VALUE = INPUT_DEVICE_HEADER + "Android";

    /**
     * Read from preferences in each onResume (default true) and passed to touch handling and
     * resetInput.
     */
    private boolean showGamepadCheckbox = true;

    /**
     * Read from preferences in each onResume (default false) and passed to
     * StreamingGamepadController.resetInput.
     */
    private boolean autoZoomEnabled = false;

    int retryCount = 0;

    ViewGroup rootLayout;

    /**
     * Requests one StreamingGamepadController.resetSession; the touch and focus handlers clear it
     * after resetting, and onContentChanged resets without clearing.
     */
    boolean needsRefresh = false;

    /**
     * True from onCreate until StreamingHandler receives GAME_CONFIG, or until teardownSession;
     * while set, onClick ignores both buttons.
     */
    boolean inputBlocked = false;

    /**
     * Set when the menu activity is opened; onPause then skips the notification and idle timer,
     * and both onPause and onResume clear it.
     */
    private boolean transitToPreference = false;

    /**
     * Non-null only while backgrounded by something other than the menu; onResume cancels it, and
     * onNetworkConnected treats non-null as backgrounded.
     */
    private Timer idleTimer = null;

    /**
     * Both receivers are registered in onCreate for the STOP and RESUME broadcast names and
     * unregistered in onDestroy.
     */
    private StopSessionReceiver stopReceiver = new StopSessionReceiver(this);
    private ResumeSessionReceiver resumeReceiver = new ResumeSessionReceiver(this);

    /**
     * Set to 1 when a dialog is requested while paused; onResume shows the stored dialog and
     * resets it to 0.
     */
    private int dialogPending = 0;
    // 0: 処理なし / 1: 表示中 / 2: 復帰時に非表示にする
    private int connectionState = 0;
    /**
     * Starts true, becomes false at the end of onPause and true again at the end of onResume; it
     * decides whether dialogs and progress changes happen now or are deferred.
     */
    private boolean resumed = true;
    /**
     * Created only on a valid connection; while null, dispatchGenericMotionEvent falls back to the
     * default dispatch.
     */
    private GamepadInputHandler gamepadHandler = null;

    /**
     * Axis codes: left stick X and Y are 0x80 and 0x81, right stick X and Y are 0x82 and 0x83.
     */
    private static final int GC_AXIS_ANALOGL_X = 0x80;
    private static final int GC_AXIS_ANALOGL_Y = (GC_AXIS_ANALOGL_X + 1);
    private static final int GC_AXIS_ANALOGR_X = (GC_AXIS_ANALOGL_X + 2);
    private static final int GC_AXIS_ANALOGR_Y = (GC_AXIS_ANALOGL_X + 3);
    /**
     * Mouse codes are offsets from 0x100: X 0x100, Y 0x101, left button 0x102, right 0x103, middle
     * 0x105, wheel 0x106.
     */
    private static final int GC_AXIS_MOUSE_X = 0x100;
    private static final int GC_AXIS_MOUSE_Y = (GC_AXIS_MOUSE_X + 1);
    static final int GC_AXIS_MOUSE_BUTTON_LEFT = (GC_AXIS_MOUSE_X +2);
    private static final int GC_AXIS_MOUSE_BUTTON_RIGHT = (GC_AXIS_MOUSE_X +3);
    private static final int GC_AXIS_MOUSE_WHEEL = (GC_AXIS_MOUSE_X+6);
    private static final int GC_AXIS_MOUSE_BUTTON_MIDDLE = (GC_AXIS_MOUSE_X+5);
    /**
     * Touch points use separate codes, 240 and 241.
     */
    private static final int GC_AXIS_TOUCH_0 = 240;
    private static final int GC_AXIS_TOUCH_1 = 241;

    /**
     * As signed ints these are 65535 and -65535, a range symmetric around zero.
     */
    private static final int ANALOG_MAX_DATA = (0x0000FFFF);
    private static final int ANALOG_MIN_DATA = (0xFFFF0001);

    private static final int GAMEPAD_RES_NONE = 0;

    public final static String LOCAL_FILE = "technobrain-haneda";
    /**
     * Set when a native message contains GC_ExitFromSystemMenuConfirmation; being static it
     * outlives any one activity instance.
     */
    static boolean m_bSystemEnd = false;
    /**
     * True after CONNECT_SERVER and false after GAME_CONFIG; GAMESTART is sent only while it is
     * true, and requestRender only while it is false.
     */
    private static boolean m_bInputonly = false;
    /**
     * Makes GAME_CONFIG post at most once; onCreate does not reset it.
     */
    private static boolean m_bConnectGame = false;
    /**
     * Makes GAMESTART send at most once; onCreate does not reset it.
     */
    private static boolean m_bStartGameMsg = false;

    public static final String RESUME_SESSION_BROADCAST_NAME = "jp.co.tb.kan4.resumeStreamingSession";
    public static final String STOP_SESSION_BROADCAST_NAME = "jp.co.tb.kan4.stopStreamingSession";
    public static Surface gcSurface = null;

    /**
     * Set when the expected game's config arrives or after the portal branch;
     * stopCallbackForNative clears it. If it is set when a portal config arrives, the native
     * session is stopped.
     */
    private static boolean m_bstartingGame = false;
    /**
     * Watchdog started by startRenderTimer; the first renderCallbackForNative cancels it, so its
     * task runs only if no frame arrives within 30 seconds.
     */
    static Timer mRenderTimer;
    /**
     * Set by onNetworkConnected, cleared by teardownSession and onDestroy; renderCallbackForNative
     * requests frames only while it is true.
     */
    static boolean gameServerConnected = false;
    private static int m_game_title = 0;
    /**
     * Game ID parsed from INPUTCONFIG; onCreate resets it to null, and once set, every
     * onWindowFocusChanged resets the controller session.
     */
    static String configName = null;
    private static long last_status_set_time;
    /**
     * Created in every onCreate but started only on a valid connection; teardownSession quits it
     * and hands null to the controller.
     */
    private static MouseDelayThread mGCMosueDelay = null;
    /**
     * setScale changes mScale only while the flag is not SCALING_CLEAR.
     */
    private static final int SCALING_CLEAR = 0;
    private static final int SCALING_FIRST_PUSH = 1;
    private static final int SCALING_SECOND_PUSH = 2;
    /**
     * mOldX and mOldY hold the last pinch center; onCreate sets them to -1.
     */
    private static float mScale, mOldX, mOldY;
    private static int mScalingFlag;

    /**
     * onCreate creates at most one of the two views: the native buffer view unless systemType is
     * "0x100" or "0x101", where BufferGLView is used.
     */
    static NativeBufferGLView gcclientNativeBuffuerView = null;
    private static BufferGLView gcclientBuffuerView = null; // NW接続用ビューの作成
    static public TextView mouse_status = null;
    private View gamepadLayout;

    /**
     * ネイティブ側から呼ばれるアプリメッセージのコールバック
     *
     * @param _json
     *            ゲームサーバーから帰ってきた文字列
     */
    public static void recvAppMsgCallbackForNative(final String _json) {
        // Matching is by substring anywhere in the text, so several branches below can apply to
        // one message unless an earlier branch returns.
        AppLog.debug(TAG, "StreamingModeNativeThread callback");
        int index0 = -1;
        int index1 = -1;
        int prefixConfInd = _json.indexOf("INPUTCONFIG:");
        int gamestart_ind = _json.indexOf("GAMESTART:");
        int ind0 = _json.indexOf("INPUTCONFIG:TechnoBrainATC4Sdj");
        int ind1 = _json.indexOf("INPUTCONFIG:ribbon");

        // Either spelling of the expected config counts as the game starting, before the config
        // name is parsed below.
        if (ind0 != -1 || ind1 != -1) {
            AppLog.info("game "+ind0+" ribbon "+ind1);
            m_bstartingGame = true;
        }

        if (prefixConfInd != -1) {
            // "portal" anywhere in the message takes this branch and returns, so GAMESTART and
            // exit checks are skipped for it.
            if (_json.indexOf("portal") != -1) {
                if (m_bstartingGame) {
                    AppLog.debug(TAG, "StreamingModeNativeThread callback");
                    GCGamePad.stopSession();
                } else {
                    // Sent once, and only in the input-only phase. Purchased gives
                    // "GAMESTART:<game>;p<userInfo>;1;-1;"; otherwise the last two fields are 0
                    // and playTime, e.g. playTime 600 gives ";0;600;".
                    if (!m_bStartGameMsg) { // コマンド送るのは１度だけ
                        if (m_bInputonly) { // InputonlyでGAME_NAME取得してきた場合だけコマンド送る。
                            m_bStartGameMsg = true;
                            String str;
                            if (instance.purchased) {
                                str = String.format("GAMESTART:%s;p%s;1;-1;", "TechnoBrainATC4Sdj", instance.userInfo);
                            } else {
                                str = String.format("GAMESTART:%s;p%s;0;%d;", "TechnoBrainATC4Sdj", instance.userInfo,
                                        instance.playTime);
                            }
                            AppLog.info(str); // debug
                            GCGamePad.sendAppMessage(str); // ここから起動
                        }
                    }
                    // Marked as starting even when no GAMESTART was sent, so a later portal config
                    // stops the session.
                    m_bstartingGame = true;
                }
                return;
            }

            // The first "PUTCONFIG:" lies inside "INPUTCONFIG:", and its 10 characters put
            // index0+10 at the first character of the name.
            index0 = _json.indexOf("PUTCONFIG:");

            if (index0 != -1) {
                // Finds the colon ending the name; without one, index1 stays -1 and nothing is
                // parsed.
                index1 = _json.indexOf(":", index0+10);
            }

            if (index0 != -1 && index1 != -1) {
                // Example: "INPUTCONFIG:ribbon:x" gives index0 2, the name starting at 12, the
                // colon at 18, so configName is "ribbon" and is then mapped to the expected ID.
                configName = _json.substring(index0 + 10, index1);
                if (configName.equals("ribbon")) {
                    configName = "TechnoBrainATC4Sdj";
                }
                // Any other game ID ends up in showMessage with the default error text.
                if (!(configName.equals("TechnoBrainATC4Sdj"))) {
                    // 現在ゲームを起動すべきでは無いゲームのIDを取得した場合
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_FAIL_START_OTHER));
                    return;
                }
                // Posted once; the bundle carries a zeroed two-int array under MESSAGE_KEY, the
                // key handleMessage reads for every message.
                if (!m_bConnectGame) {
                    // アクティビティ側へゲーム起動コンタクト必要
                    Bundle bundle = new Bundle();
                    bundle.putIntArray(MESSAGE_KEY, new int[2]);
                    Message msg = mHandler.obtainMessage(MESSAGE_TYPE_GAME_CONFIG);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    m_bConnectGame = true;
                }
            }
        }

        if (gamestart_ind != -1) {
            AppLog.info("GAME START " + _json);
            // Captures the code between "GAMESTART:" and the next semicolon; 1 means success. For
            // "GAMESTART:2;" the code is 2 and FAIL_START is posted, though showStartFailure takes
            // its code from GCGamePad.getStartError.
            Pattern pattern = Pattern.compile("GAMESTART:([-|\\d]+);");
            Matcher matcher = pattern.matcher(_json);
            if (matcher.find(0)) {
                int error_code = Integer.parseInt(matcher.group(1));
                if (error_code != 1) {
                    Bundle args = new Bundle();
                    args.putInt(MESSAGE_ERROR, error_code);
                    Message msg = mHandler.obtainMessage(MESSAGE_TYPE_FAIL_START);
                    msg.setData(args);
                    mHandler.sendMessage(msg);
                    return;
                }
            }
        }
        if (_json.indexOf("GC_ExitFromSystemMenuConfirmation") != -1) {
            m_bSystemEnd = true;
        }
    }

    /**
     * タッチ入力をゲームパッド処理へ渡す
     *
     * @param event
     * @return 常に true
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Applies a pending refresh before the first touch after it; every touch is consumed.
        if (needsRefresh) {
            needsRefresh = false;
            StreamingGamepadController.resetSession();
        }
        StreamingGamepadController.handleTouchEvent(mHandler, event, showGamepadCheckbox);
        return true;
    }

    public final void showMessage(String title, String message) {
        // Stores the text so a deferred onResume can show it; shown at once only while resumed.
        dialogMessage = message;
        dialogTitle = title;
        if (resumed) {
            showErrorDialog();
        } else {
            dialogPending = 1;
        }
    }

    protected final void showStartFailure() {
        // Reads the native error, then clears it so a later failure is not reported with this
        // code. 1 shows the busy text, 2 and 3 the over-playtime text, 13 the authentication text;
        // any other code tears down and finishes with no dialog.
        int error_code = GCGamePad.getStartError();

        GCGamePad.clearStartError();

        switch (error_code) {
            case 1: {
                dialogMessage = SharedApplication.getInstance().getString(R.string.gamestart_busy);
                dialogTitle = SharedApplication.getInstance().getString(R.string.gamestart_verify_error_title);
                if (resumed)
                    showErrorDialog();
                else
                    dialogPending = 1;
                break;
            }

            case 2: {
                dialogMessage = SharedApplication.getInstance().getString(R.string.gamestart_over_playtime);
                dialogTitle = SharedApplication.getInstance().getString(R.string.gamestart_verify_error_title);

                if (resumed)
                    showErrorDialog();
                else
                    dialogPending = 1;
                break;
            }

            case 3: {
                dialogMessage = SharedApplication.getInstance().getString(R.string.gamestart_over_playtime);
                dialogTitle = SharedApplication.getInstance().getString(R.string.gamestart_verify_error_title);

                if (resumed)
                    showErrorDialog();
                else
                    dialogPending = 1;
                break;
            }

            case 13: {
                dialogMessage = SharedApplication.getInstance().getString(R.string.authentication_verify_error);
                dialogTitle = ErrorMessages.defaultTitle();

                if (resumed)
                    showErrorDialog();
                else
                    dialogPending = 1;
                break;
            }

            default: {
                teardownSession();
                finish();
                break;
            }
        }
    }

    private String dialogMessage = null;
    private String dialogTitle = null;

    private void showErrorDialog() {

        // Resetting connectionState here keeps onResume from hiding progress a second time; null
        // title or message fall back to ErrorMessages defaults.
        hideProgress();

        connectionState = 0;

        final Resources r = getResources();

        if (dialogTitle == null) {
            dialogTitle = ErrorMessages.defaultTitle();
        }
        if (dialogMessage == null) {
            dialogMessage = ErrorMessages.defaultMessage();
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ErrorDialogTheme);
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);
        builder.setIcon(R.drawable.common_tbmlogo_ic);
        builder.setPositiveButton(r.getString(R.string.common_ok), new DialogButtonListener(this, 1));
        builder.setOnCancelListener(new ErrorCancelListener(this));
        builder.setOnKeyListener(new ErrorKeyListener(this));
        Dialog dialog = builder.create();
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    @Override
    public final void onClick(View v) {
        // The fade-out timer resets on every click, even when input is blocked.
        StreamingGamepadController.resetFadeOutTimer();

        if (inputBlocked) {
            return;
        }

        switch (v.getId()) {
            // Exit asks for confirmation; the OK button goes to ConfirmClickListener.
            case R.id.button_backtoflash_exit_session: {
                Resources r = getResources();
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                builder.setTitle("").setMessage(r.getString(R.string.streaming_exit_session_confirm))
                        .setPositiveButton(r.getString(R.string.common_ok), new ConfirmClickListener())
                        .setNegativeButton(r.getString(R.string.common_cancel), new DialogButtonListener(this, 0))
                        .setOnCancelListener(new DialogCancelListener(this))
                        .setOnKeyListener(new DialogKeyListener(this))
                        .show();
                break;
            }

            case R.id.button_streaming_menu: {
                StreamingGamepadController.vibrate();
                // transitToPreference is set after startActivity but before the resulting onPause
                // runs, so that onPause sees it.
                needsRefresh = true; // ポーズメニューに入る際にボタンUI状態をリセットする
                Intent intent = new Intent(getApplicationContext(), StreamingModePreferenceActivity.class);
                intent.putExtra("gamepadmode", GamepadSettingsFragment.defaultMode);
                intent.putExtra("userinfo", userInfo);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                transitToPreference = true;
                break;
            }
        }
    }

    /**
     * Nonzero sends key 116, zero key 117; the 150 ms follow-up task is scheduled only when
     * sendKey returns true, while setPause is called either way.
     */
    void pressPauseButton(int press) {
        if (press != 0) {
            if (GCGamePad.sendKey(116, 1)) {
                new Timer("PauseButtonReleaseTimer", true)
                        .schedule(new PauseButtonPressTask(), 150L);
            }
            GCGamePad.setPause(1);
        } else {
            if (GCGamePad.sendKey(117, 1)) {
                new Timer("PauseButtonReleaseTimer", true)
                        .schedule(new PauseButtonReleaseTask(), 150L);
            }
            GCGamePad.setPause(0);
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first, because static callbacks and StreamingHandler use instance once the session
        // starts.
        instance = this;
        needsRefresh = false;

        rootLayout = new StreamingGamepadLayout(this);
        configName = null;
        // The overlay is looked up by name at run time; an id of 0 means no such resource, so
        // R.layout.streaming_gamepad is used.
        int gamepadLayoutId = getResources().getIdentifier("streaming_gamepad", "layout", getPackageName());
        if (gamepadLayoutId != 0) {
            gamepadLayout = getLayoutInflater().inflate(gamepadLayoutId, null);
        } else {
            gamepadLayout = getLayoutInflater().inflate(R.layout.streaming_gamepad, null);
        }

        // Progress stays up and input blocked until the network connects and GAME_CONFIG arrives.
        showProgress();

        connectionState = 1;
        inputBlocked = true;

        String hostname = null;
        String securitytoken = null;
        int port = 0;
        long starttime = 0;

        // Without extras every value keeps its default, so the validity check below fails and the
        // error dialog is shown.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            hostname = b.getString("hostname");
            port = b.getInt("port");
            securitytoken = b.getString("securitytoken");
            starttime = b.getLong("starttime");
            userInfo = b.getString("userinfo");
            systemType = b.getString("systemtype");
            purchased = b.getBoolean("purchase");
            playTime = b.getInt("playtime");
        }

        mGCMosueDelay = new MouseDelayThread(mHandler);

        boolean startexpired = false;

        // A start time more than 5 seconds old counts as expired; a missing starttime of 0 is
        // always expired.
        if (System.currentTimeMillis() - (5L * 1000) > starttime) {
            startexpired = true;
        }

        if (hostname != null && port != 0 && securitytoken != null && !startexpired) {

            // Sample rate 48000, or 44100 for "0x280" and "0x100"; frames per buffer come from the
            // device property or 1024, and a positive override replaces both sources.
            int bufferLength = 48000;

            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            String frames = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

            int framesPerBuffer = 1024;
            if (frames != null) {
                framesPerBuffer = Integer.parseInt(frames);
            }

            if ((systemType.equals("0x280")) || (systemType.equals("0x100"))) {
                bufferLength = 44100;
            }

            int audioConfigFrameSize = NativeAudioConfig.getFrameSizeOverride();
            if (audioConfigFrameSize > 0) {
                framesPerBuffer = audioConfigFrameSize;
            }

            AppLog.debug(TAG, " decided sample rate " + bufferLength + " decided frame size" + framesPerBuffer);
            GCGamePad.setAudioConfig(bufferLength, framesPerBuffer);
            int renderOption = NativeAudioConfig.getRenderOption();

            if (!systemType.equals("0x100") && !systemType.equals("0x101")) {
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                float refresh = windowManager.getDefaultDisplay().getRefreshRate();
                AppLog.debug(TAG, "refresh rate " + refresh);

                // 高いリフレッシュレートでは半分のレートで描画する
                if (refresh > 25) {
                    refresh = refresh / 2;
                }

                gcclientNativeBuffuerView = new NativeBufferGLView(SharedApplication.getInstance()
                        .getApplicationContext());
                GCGamePad.setRenderConfig(1, renderOption, refresh);
            } else {
                gcclientBuffuerView = new BufferGLView(SharedApplication.getInstance().getApplicationContext());
                GCGamePad.setRenderConfig(0, renderOption, 0.0f); // surface render
            }

            AppLog.debug(TAG, "startClient");
            clientThread = new StreamingClientThread(this);

            // The native client gets server and token before the client thread starts.
            GCGamePad.setServer(hostname, port);

            GCGamePad.setSecurityToken(securitytoken);

            clientThread.start();

            gamepadHandler = new GamepadInputHandler(this);

            SharedApplication.setStreamingActive(true);

            mGCMosueDelay.start();
        } else {
            // Invalid or stale extras leave no thread or view and show the default error.
            dialogMessage = ErrorMessages.defaultMessage();
            dialogTitle = ErrorMessages.defaultTitle();
            if (resumed) {
                showErrorDialog();
            } else {
                dialogPending = 1;
            }
        }
        // The delay thread always exists here, even when it was not started.
        StreamingGamepadController.setInputListener(mGCMosueDelay);

        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

        if (gcclientBuffuerView != null) {
            rootLayout.addView(gcclientBuffuerView);
        }

        if (gcclientNativeBuffuerView != null) {
            rootLayout.addView(gcclientNativeBuffuerView);
        }

        rootLayout.addView(gamepadLayout);
        setContentView(rootLayout);

        // Up to 50 name and type pairs are collected; getIdentifier returns 0 for a name it cannot
        // resolve.
        String[][] idNames = new String[50][2];
        int numIds = StreamingGamepadController.collectDisplayIds(instance, rootLayout, gamepadLayout, idNames);
        int[] displayIds = new int[numIds];
        for (int i = 0; i < numIds; i++) {
            displayIds[i] = getResources().getIdentifier(idNames[i][0], idNames[i][1], getPackageName());
        }

        StreamingGamepadController.setupDisplayLayout(displayIds);
        StreamingGamepadController.setHandler(mHandler);

        StreamingGamepadController.recordTap();

        // Keeps the display on for the whole streaming session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rootLayout.setKeepScreenOn(true);

        if (gcclientBuffuerView != null) {
            gcclientBuffuerView.startRendering();
        }

        if (gcclientNativeBuffuerView != null) {
            gcclientNativeBuffuerView.startRendering();
        }

        {
            IntentFilter filter = new IntentFilter(STOP_SESSION_BROADCAST_NAME);
            registerReceiver(stopReceiver, filter);
        }
        {
            IntentFilter filter = new IntentFilter(RESUME_SESSION_BROADCAST_NAME);
            registerReceiver(resumeReceiver, filter);
        }

        // Forces one controller reset on the next touch, focus or content change after setup.
        needsRefresh = true;

        Button backtoflashButton = findViewById(R.id.button_backtoflash_exit_session);
        backtoflashButton.setOnClickListener(this);
        Button streamingmenuButton = findViewById(R.id.button_streaming_menu);
        streamingmenuButton.setOnClickListener(this);
        applyFullscreen();

        // Scaling state is static, so each new activity resets it.
        mScale = 1;
        mOldX = -1;
        mOldY = -1;
        mScalingFlag = SCALING_CLEAR;
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Gamepad motion goes to GamepadInputHandler first; anything it declines takes the normal
        // dispatch.
        if (gamepadHandler != null && gamepadHandler.handleMotionEvent(event)) {
            return true;
        } else {
            return super.dispatchGenericMotionEvent(event);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected final void onPause() {
        super.onPause();

        StreamingGamepadController.stopSession();

        if (gcclientBuffuerView != null) {
            gcclientBuffuerView.onPause();
        }
        if (gcclientNativeBuffuerView != null) {
            gcclientNativeBuffuerView.onPause();
        }

        // Backgrounded, not for the menu: shows the notification, pauses, and after 180000 ms (3 ×
        // 60 × 1000) runs StreamingTimerTask with 0. For the menu it only pauses; clearing the
        // flag here means the next onResume sends the unpause.
        if (!isFinishing()) {
            AppLog.debug(TAG, "non isFinishing");
            if (transitToPreference == false) {
                AppLog.debug(TAG, "non transitToPreference");
                StreamingGamepadController.refreshButtons();

                updateNotification(true);
                pressPauseButton(1);
                if (idleTimer == null) {
                    idleTimer = new Timer("BackgroundedIdleTimer", true);
                    idleTimer.schedule(new StreamingTimerTask(this, 0), 3L * 60 * 1000);
                }
            } else {
                AppLog.debug(TAG, "transitToPreference!");
                pressPauseButton(1);
                transitToPreference = false;
            }

        } else {
            AppLog.debug(TAG, "isFinishing");
            AppLog.debug(TAG, "onPause Finish");

        }

        // Cleared last, so dialogs requested while paused are deferred.
        resumed = false;
        applyFullscreen();
    }

    @Override
    protected final void onResume() {

        super.onResume();

        applyFullscreen();
        if (gcclientBuffuerView != null) {
            gcclientBuffuerView.onResume();
        }

        if (gcclientNativeBuffuerView != null) {
            gcclientNativeBuffuerView.onResume();
        }

        // Returning within three minutes stops the idle task.
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer.purge();
            idleTimer = null;
        }

        // Removes the notification and, on Oreo and later, stops OnClearFromRecentService.
        updateNotification(false);

        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this
                    .getApplicationContext());
            showGamepadCheckbox = prefs.getBoolean("streaming_gamepad_show_checkbox_key", true); // デフォルトはゲームパッド表示の初期状態にします。
            autoZoomEnabled = prefs.getBoolean("streaming_autozoom_checkbox_key", false);// デフォルトはADMB動作なしの状態にします

            RelativeLayout menuframe = findViewById(R.id.menuframe);
            if (menuframe != null) {
                menuframe.setVisibility(View.VISIBLE);
            }

            StreamingGamepadController.resetInput(showGamepadCheckbox, autoZoomEnabled);
            // Unpauses unless the flag is still set; onPause clears it on the menu path, so this
            // normally runs.
            if (transitToPreference != true) {
                pressPauseButton(0);
            }
            transitToPreference = false;
        }

        StreamingGamepadController.updateLayoutBounds();
        resumed = true;
        // Shows a dialog deferred while paused.
        if (dialogPending != 0) {
            dialogPending = 0;
            showErrorDialog();
        }
        // State 2 means the network connected while paused, so progress is hidden now.
        if (connectionState == 2) {
            hideProgress();
            connectionState = 0;
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change once configName is set, not just once.
        if (needsRefresh || configName != null) {
            needsRefresh = false;
            StreamingGamepadController.resetSession();
        }
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent when the notification reopens this single-top
        // activity.
        setIntent(intent);
    }

    @Override
    protected final void onDestroy() {
        // Session state and receivers are released before the process is killed; static fields do
        // not survive into a new launch.
        SharedApplication.clearSession();
        SharedApplication.setStreamingActive(false);

        if(resumed){
            hideProgress();
        }

        connectionState = 0;
        updateNotification(false);
        unregisterReceiver(stopReceiver);
        unregisterReceiver(resumeReceiver);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        gameServerConnected = false;
        clientThread = null;

        gcclientBuffuerView = null;
        gcclientNativeBuffuerView = null;

        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    @Override
    protected final void onStop() {
        super.onStop();
    }

    @Override
    protected final void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public final void onContentChanged() {
        super.onContentChanged();
        if (needsRefresh) {
            StreamingGamepadController.resetSession();
        }
    }

    private void updateNotification(boolean stickyFlag) {
        // true posts an ongoing notification that reopens this activity; false cancels all
        // notifications.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (stickyFlag) {
            // 通知操作を起動する時のクリックイベント時のIntentを生成
            Context context = getApplicationContext();
            Intent intent = new Intent(context, StreamingModeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The PendingIntent is immutable, as Android 12 and later require a mutability flag.
            PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);

            // Notificationオブジェクト生成
            androidx.core.app.NotificationCompat.Builder notification = null;

            // Android Oreo以上での動作
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Oreo and later the channel ID is the app name, and setChannelId below points
                // the notification at it.
                Intent serviceIntent = new Intent(this, OnClearFromRecentService.class);
                startService(serviceIntent);

                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support
                // library

                int importance = NotificationManager.IMPORTANCE_LOW;
                String textTitle = context.getString(R.string.app_name);
                String textDescription = context.getString(R.string.app_name);
                NotificationChannel mChannel = new NotificationChannel(textTitle,
                        textDescription, importance);

                // Register the channel with the system.
                notificationManager.createNotificationChannel(mChannel);

                // 上記で作成したChannelをnotification生成時に渡す
                notification = new androidx.core.app.NotificationCompat.Builder(this, "NOTIFICATION");
                notification.setSmallIcon(R.drawable.common_tbmlogo_ic);
                notification.setContentTitle(this.getResources().getString(R.string.app_name) + " 接続中");
                notification.setContentText(this.getResources().getString(R.string.notification_text));
                notification.setOngoing(true);
                notification.setAutoCancel(true);
                notification.setTicker(this.getResources().getString(R.string.screen_name_streaming));
                notification.setChannelId(textTitle);
            } else {
                notification = new androidx.core.app.NotificationCompat.Builder(this, "NOTIFICATION");
                notification.setSmallIcon(R.drawable.common_tbmlogo_ic);
                notification.setContentTitle(this.getResources().getString(R.string.app_name) + " 接続中");
                notification.setContentText(this.getResources().getString(R.string.notification_text));
                notification.setOngoing(true);
                notification.setAutoCancel(true);
                notification.setTicker(this.getResources().getString(R.string.screen_name_streaming));
            }

            // PendingIntentを設定(通知をクリックした場合に発行させたいActivity)
            notification.setContentIntent(pending);

            // Notificationを作成
            notificationManager.notify(R.string.notification_text, notification.build());

        } else {
            // 登録済みの通知を解除
            notificationManager.cancelAll();

            // Android Oreo以上での動作
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // サービスを終了
                Intent serviceIntent = new Intent(this, OnClearFromRecentService.class);
                // Only Oreo and later start the service, so only they stop it.
                stopService(serviceIntent);
            }

        }
    }

    final void teardownSession() {
        // Asks other components to end their sessions with one broadcast per action.
        String[] stopSessionActions = {
                "jp.gcluster.browser.stopWebSession",
        };

        for (int i = 0; i < stopSessionActions.length; ++i) {
            String action = stopSessionActions[i];
            Intent intent = new Intent(action);
            sendBroadcast(intent);
        }

        // When paused, connectionState becomes 1, which onResume leaves alone because it hides
        // progress only for state 2.
        if (resumed) {
            hideProgress();
        } else {
            connectionState = 1;
        }

        GCGamePad.stopSession();

        if (gcclientBuffuerView != null) {
            gcclientBuffuerView.release();
            gcclientBuffuerView = null;
        }
        if (gcclientNativeBuffuerView != null) {
            gcclientNativeBuffuerView = null;
        }

        GCGamePad.disconnect();
        StreamingGamepadController.stopSession();

        if(mGCMosueDelay != null){
            mGCMosueDelay.quit();
            mGCMosueDelay = null;
            // Passes null, so the controller stops forwarding input to the quit thread.
            StreamingGamepadController.setInputListener(mGCMosueDelay);
        }

        gameServerConnected = false;
        inputBlocked = false;

        // Depends on updateNotification having set notificationManager.
        notificationManager.cancelAll();
    }

    static native void gc_set_object();

    /**
     * Static and built when the class initializes, on the looper of that thread.
     */
    @SuppressLint("HandlerLeak")
    static final Handler mHandler = new StreamingHandler(Looper.myLooper());

    /**
     * Handles what the program posts to mHandler. Input goes to the native client, where gamepads
     * are players 1..n and the touch screen is player 0.
     */
    static final class StreamingHandler extends Handler {
        StreamingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // values is null for messages posted without MESSAGE_KEY; only the cases that index it
            // need one.
            int[] values = msg.getData().getIntArray(MESSAGE_KEY);
            switch (msg.what) {
                case MESSAGE_TYPE_KEY:
                    GCGamePad.sendKey(values[0], values[1]);
                    break;
                case MESSAGE_TYPE_DELAY_SEND_INPUT:
                    // DELAY_SEND_INPUT carries one code and value pair in values[0..1],
                    // DELAY_SEND_POS two pairs in values[0..3], all for player 0.
                    GCGamePad.j(0, values[0], values[1]);
                    break;
                case MESSAGE_TYPE_DELAY_SEND_POS:
                    GCGamePad.j(0, values[0], values[1]);
                    GCGamePad.j(0, values[2], values[3]);
                    break;
                case MESSAGE_TYPE_MOUSE_WHEEL:
                    // The wheel amount in values[0] goes out under axis 0x106.
                    GCGamePad.j(0, GC_AXIS_MOUSE_WHEEL, values[0]);
                    break;
                case MESSAGE_TYPE_MOUSE_STATUS:
                    StreamingGamepadController.setMessage(msg.getData().getString(MESSAGE_STATUS));
                    break;
                case MESSAGE_TYPE_MOUSE_STATUS_CLEAN:
                    StreamingGamepadController.clearMessage();
                    break;
                case MESSAGE_TYPE_CONNECT_SERVER:
                    // Input only until the game's own config arrives.
                    m_bInputonly = true;
                    break;
                case MESSAGE_TYPE_GAME_CONFIG:
                    // Ends the input-only phase and unblocks the on-screen buttons.
                    m_bInputonly = false;
                    instance.inputBlocked = false;
                    break;
                case MESSAGE_TYPE_FAIL_START:
                    instance.showStartFailure();
                    break;
                case MESSAGE_TYPE_FAIL_START_OTHER:
                    instance.showMessage(ErrorMessages.defaultTitle(), ErrorMessages.defaultMessage());
                    break;
                case MESSAGE_TYPE_STOPSCALING:
                    stopScaling();
                    break;
            }
        }
    }

    /**
     * Runs while the ongoing notification is up. Removing the app from recents takes the
     * notification away, stops the native session and stops the service.
     */
    public static class OnClearFromRecentService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // START_NOT_STICKY means the system does not restart the service after killing it.
            return START_NOT_STICKY;
        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
            GCGamePad.stopSession();
            stopSelf();
        }
    }

    public static void clearScale() {
        // Posted so the status clears on the handler's thread.
        Message msg_only = mHandler.obtainMessage(MESSAGE_TYPE_MOUSE_STATUS_CLEAN);
        mHandler.sendMessage(msg_only);
    }

    public static void renderCallbackForNative() {
        // The first frame cancels the 30-second watchdog; later calls find it null.
        if (StreamingModeActivity.mRenderTimer != null) {
            StreamingModeActivity.mRenderTimer.cancel();
            StreamingModeActivity.mRenderTimer.purge();
            StreamingModeActivity.mRenderTimer = null;
        }
        if (StreamingModeActivity.gameServerConnected) {

            // Only the BufferGLView path is redrawn on demand, and only after the input-only phase
            // ends.
            if (StreamingModeActivity.gcclientBuffuerView != null && m_bInputonly == false) {
                StreamingModeActivity.gcclientBuffuerView.requestRender();
            }
        }

    }

    public final void onNetworkConnected() {
        // State 2 tells onResume to hide progress later if the connection arrives while paused.
        StreamingModeActivity.gameServerConnected = true;
        if (resumed) {
            hideProgress();
            connectionState = 0;
        } else {
            connectionState = 2;
        }

        AppLog.debug(TAG, "Yamada connect with network");

        // A pending idle timer means backgrounded; after a 500 ms sleep on the calling thread it
        // re-pauses and shows the notification unless the menu is opening.
        if (idleTimer != null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                AppLog.error(e);
            }
            AppLog.debug(TAG, "Yamada connect with network   STOP");

            if (transitToPreference != true) {
                AppLog.debug(TAG, "Yamada connect with network   STOP EXEC");

                updateNotification(true);
                pressPauseButton(1);
            }
        }
    }

    public static void stopCallbackForNative() {
        // The stop runs on the UI thread through StopActivityRunnable.
        m_bstartingGame = false;
        instance.runOnUiThread(new StopActivityRunnable());
    }

    public static void setScale(float scale, float center_x, float center_y) {
        // A zero scale keeps mScale; otherwise, outside SCALING_CLEAR, it is shown as a
        // percentage, e.g. 1.5 gives "150%".
        if (scale != 0) {
            if (mScalingFlag != SCALING_CLEAR) {
                mScale = scale;
                String mouse_scale_text = String.format("拡大・縮小モード（%3.0f%%）", mScale * 100);
                Bundle args = new Bundle();
                args.putString(MESSAGE_STATUS, mouse_scale_text);
                Message msg = StreamingModeActivity.mHandler
                        .obtainMessage(MESSAGE_TYPE_MOUSE_STATUS);
                msg.setData(args);
                StreamingModeActivity.mHandler.sendMessage(msg);
            }
        }
        // Pans by half the movement since the last center: from (100,100) to (140,80) gives
        // (20,-10). A zero coordinate on either axis skips panning.
        if (center_x != 0 && center_y != 0) {
            float cX = (center_x - mOldX)/2;
            float cY = (center_y - mOldY)/2;
            mOldX = center_x;
            mOldY = center_y;

            if (gcclientBuffuerView != null) {
                gcclientBuffuerView.setScale(mScale, cX, cY);
            }

            if (gcclientNativeBuffuerView != null) {
                gcclientNativeBuffuerView.setScale(mScale, cX, cY);
            }
        }
    }

    public static void setScalePoint(float x, float y) {
        // Sets the anchor the next setScale call measures its pan offset from.
        mOldX = x;
        mOldY = y;
    }

    public static void setScaleFlag(int flag) {
        mScalingFlag = flag;
    }

    public static void stopScaling(){
        StreamingGamepadController.resetScale();
    }

    public final void startRenderTimer() {
        // Posts CONNECT_SERVER first to enter the input-only phase, then starts the 30-second
        // watchdog running StreamingTimerTask with 1.
        StreamingModeActivity.mHandler.sendMessage(StreamingModeActivity.mHandler.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_CONNECT_SERVER));
        StreamingModeActivity.mRenderTimer = new Timer("RenderTimer", true);
        StreamingModeActivity.mRenderTimer.schedule(new StreamingTimerTask(this, 1), 30000L);
    }

    public final void updateConnectionState() {
        // Same deferral as onNetworkConnected, without marking the server as connected.
        if (resumed) {
            hideProgress();
            connectionState = 0;
        } else {
            connectionState = 2;
        }
    }
}
