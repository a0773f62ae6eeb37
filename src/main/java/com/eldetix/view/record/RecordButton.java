/*
 * A push-to-talk button. A long press prepares the audio file, and the handler then shows the
 * dialog and starts both the recording and a 100 ms timer thread that posts volume updates.
 * Sliding off the button switches to the cancel state. Lifting the finger saves the recording,
 * cancels it, or reports it as too short. The prepared callback, the timer thread and the touch
 * handling meet through RecorderHandler's messages. mIsRecorderReady marks that the long press
 * fired, mIsRecording marks that recording began, and resetState clears both on each up or cancel.
 */
package com.eldetix.view.record;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.eldetix.R;

import java.lang.ref.WeakReference;

public class RecordButton extends Button implements View.OnLongClickListener,
        AudioManager.RecorderPreparedListener {

    /**
     * Appended to the external storage root to form the recording directory.
     */
    private static final String STORAGE_DIRECTORY = "/eldetix/voice/records/";
    /**
     * Recordings shorter than this many seconds, as counted by mTimerClock, are discarded as too
     * short.
     */
    private static final float TIME_MIN_PEROID = 0.6f;// 最小录音时间

    private static final int WHAT_RECORDER_PREPARED = 0x11;
    private static final int WHAT_VOLUME_CHANGED = 0x12;
    private static final int WHAT_DIALOG_DISMISSE = 0x13;
    private static final int INT_SLEEP_INTERVAL = 100;

    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORD = 2;
    private static final int STATE_CANCEL = 3;

    private int mCurrentState = STATE_NORMAL;
    /**
     * Pixels of slack above and below the button before a move counts as cancel, computed from
     * 50dp in the constructor.
     */
    private int mDefaultYDistance = 0;
    /**
     * Set by the handler when recording starts; the timer thread reads it as its loop condition.
     */
    private boolean mIsRecording = false;
    private boolean mIsRecorderReady = false;

    /**
     * Seconds advanced by the timer thread in steps of 0.1, one step per 100 ms sleep.
     */
    private float mTimerClock;
    private DialogManager mDialogManager;
    private AudioManager mAudioManager;
    private Context mContext;
    private OnRecordFinishedListener mOnRecordFinishedListener;
    private RecorderHandler mHandler;

    public interface OnRecordFinishedListener {
        public void onRecordFinished(float time, String filePath);
    }

    public RecordButton(Context context) {
        this(context, null);
    }


    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mDialogManager = new DialogManager(context);
        getMediaRecorder();
        mHandler = new RecorderHandler(this);

        //转化50dip成像素值
        mDefaultYDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        // Long presses are detected by the base View; onLongClick is what starts preparation.
        setOnLongClickListener(this);
    }

    public void setOnRecordFinishedListener(OnRecordFinishedListener listener) {
        mOnRecordFinishedListener = listener;

    }

    private void getMediaRecorder() {
        String storageDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + STORAGE_DIRECTORY;
        mAudioManager = new AudioManager(mContext, storageDir);
        mAudioManager.setOnAudioPreparedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // On touch-down only the button's look changes; nothing is recorded until the long
            // press fires.
            changeState(STATE_RECORD);
            break;

        case MotionEvent.ACTION_MOVE:
            // Moves are ignored until recording has started, so sliding before that has no effect.
            if (mIsRecording) {
                if (wantToCancel(x, y)) {
                    changeState(STATE_CANCEL);
                } else {
                    changeState(STATE_RECORD);
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            //长按还没有成功触发，而是直接手指抬起
            if (!mIsRecorderReady) {
                // Returning here, after resetState, keeps a plain tap from ever reaching
                // AudioManager.
                resetState();
                return super.onTouchEvent(event);
            }

            // 录音时间太短
            if (!mIsRecording || mTimerClock < TIME_MIN_PEROID) {
                // This branch covers a long press whose prepared message has not yet been handled,
                // because mIsRecording is still false, as well as any recording under 0.6 s. The
                // hint shows, and a delayed message dismisses it 1.5 s later.
                mDialogManager.shortRecord();
                mAudioManager.cancel();
                mHandler.sendEmptyMessageDelayed(WHAT_DIALOG_DISMISSE, 1500);
            } else if (mCurrentState == STATE_RECORD) {//正常录制状态
                mDialogManager.dismiss();
                // stopRecord joins the capture thread, so the file is complete before the listener
                // receives its path.
                mAudioManager.stopRecord();
                if (mOnRecordFinishedListener != null) {
                    mOnRecordFinishedListener.onRecordFinished(mTimerClock,
                            mAudioManager.getCurrentFilePath());
                }
            } else if (mCurrentState == STATE_CANCEL) { //取消状态
                mAudioManager.cancel();
                mDialogManager.dismiss();
            }
            // Clearing mIsRecording here also ends the timer thread's loop.
            resetState();
            break;

        case MotionEvent.ACTION_CANCEL:
            // 手势被父控件拦走：按取消处理
            if (mIsRecorderReady) {
                mAudioManager.cancel();
                mDialogManager.dismiss();
            }
            resetState();
            break;
        }
        return super.onTouchEvent(event);
    }

    private void resetState() {
        mIsRecording = false;
        mIsRecorderReady = false;
        mTimerClock = 0;
        // The state goes back to normal, which restores the idle background and text.
        changeState(STATE_NORMAL);
    }

    /**
     * 根据手指移动的位置，判断是否放弃录制.
     *
     * @param x
     * @param y
     * @return
     */
    private boolean wantToCancel(int x, int y) {
        //扩大范围
        if (x < 0 || x > getWidth()) {
            // Horizontally there is no slack: any x outside the button's width cancels.
            return true;
        }

        //超过按钮一定的距离也可以取消
        if (y < -mDefaultYDistance || y > getHeight() + mDefaultYDistance) {
            // Vertically the slack applies. At density 2.0, mDefaultYDistance is 100 px, so y =
            // -90 still records and y = -110 cancels.
            return true;
        }
        return false;
    }

    /**
     * 录音过程中按钮状态机
     *
     * @param state
     */
    private void changeState(int state) {
        // Because of this guard, DialogManager.recording runs only when coming back from the
        // cancel state. Touch-down has already set STATE_RECORD by the time recording begins.
        if (mCurrentState != state) {
            mCurrentState = state;
            switch (state) {
            case STATE_NORMAL:
                setBackgroundResource(R.drawable.shape_recorder_normal);
                setText(R.string.state_normal);
                break;

            case STATE_RECORD:
                setBackgroundResource(R.drawable.shape_recorder_record);
                setText(R.string.state_record);
                // The dialog is updated only once recording has begun; before that only the button
                // itself changes.
                if (mIsRecording) {
                    mDialogManager.recording();
                }
                break;

            case STATE_CANCEL:
                setBackgroundResource(R.drawable.shape_recorder_record);
                setText(R.string.state_cancel);

                if (mIsRecording) {
                    mDialogManager.wantToCancel();
                }
                break;

            default:
                break;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The ready flag is set before preparing, so ACTION_UP knows the long press fired even if
        // preparation fails.
        mIsRecorderReady = true;
        mAudioManager.prepareRecorder();

        // Returning false reports the long press as unhandled, so the View may still perform a
        // click on release.
        return false;
    }

    /**
     * prepare完成之后，通过Handler发送消息通知ui线程显示dialog
     */
    @Override
    public void prepared() {
        // Instead of showing the dialog inside the long-press callback, this queues a message and
        // the handler does that work later.
        mHandler.sendEmptyMessage(WHAT_RECORDER_PREPARED);
    }

    private static class RecorderHandler extends Handler {
        /**
         * A WeakReference, so that queued messages do not keep the button alive.
         */
        private WeakReference<RecordButton> recordButtonRef;

        public RecorderHandler(RecordButton button) {
            recordButtonRef = new WeakReference<RecordButton>(button);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecordButton recordButton = recordButtonRef.get();

            switch (msg.what) {
            case WHAT_RECORDER_PREPARED:
                // 上次"时间太短"的提示还没关：现在关掉，它的延时关闭不再作用到这次的对话框
                removeMessages(WHAT_DIALOG_DISMISSE);
                recordButton.mDialogManager.dismiss();
                recordButton.mDialogManager.showRecordingDialog();
                // mIsRecording must be true before the timer thread starts, because that thread
                // exits at once when it reads false.
                recordButton.mIsRecording = true;
                recordButton.mAudioManager.startRecord();
                new Thread(recordButton.mRunnable).start();
                break;

            case WHAT_VOLUME_CHANGED:
                // Each timer tick reads the latest volume from the capture thread and shows the
                // matching image for levels 0 to 7.
                int volumeLevel = recordButton.mAudioManager.getVolumeLevel();
                recordButton.mDialogManager.updateVolume(volumeLevel);
                break;
            case WHAT_DIALOG_DISMISSE:
                // This is the delayed dismissal of the too-short hint, unless the prepared message
                // removed it first.
                recordButton.mDialogManager.dismiss();
                break;
            default:
                break;
            }

        }
    }

    /**
     * 计时并获取音量大小的线程，间隔100ms.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            // Loops until resetState clears mIsRecording. Each pass adds 0.1 s, sleeps 100 ms and
            // asks the handler to refresh the volume image, so about six passes reach the 0.6 s
            // minimum.
            while (mIsRecording) {
                try {
                    mTimerClock += 0.1f;
                    Thread.sleep(INT_SLEEP_INTERVAL);

                    mHandler.sendEmptyMessage(WHAT_VOLUME_CHANGED);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
