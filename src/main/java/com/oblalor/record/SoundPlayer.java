/*
 * Wraps one process-wide MediaPlayer that plays one audio path at a time and remembers which list
 * position is playing, so callers can toggle playback per item. The three-argument startPlaying
 * keeps one completion listener for each play. That listener is called once with onCompletion when
 * playback finishes, fails, errors or is replaced, and the position then resets to -1.
 */
package com.oblalor.record;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.text.TextUtils;

public class SoundPlayer implements OnCompletionListener, OnErrorListener {

    /**
     * -1 means nothing is playing.
     */
    private int mCurrentPlayPosition = -1;

    private OnCompletionListener mCurrentListener = null;

    private static SoundPlayer mSoundPlayer = new SoundPlayer();

    private MediaPlayer mPlayer;

    /**
     * Set by initSoundPlayer; setVolumeToMax throws when it is still null.
     */
    private static Context sContext;

    private SoundPlayer() {
        mPlayer = new MediaPlayer();
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);
    }

    public synchronized static SoundPlayer getInstance() {
        return SoundPlayer.mSoundPlayer;
    }

    public static void initSoundPlayer(Context context) {
        sContext = context;
    }

    /**
     * reset puts the player back into the idle state that setDataSource requires. prepare is
     * synchronous and blocks the calling thread. On any exception the current listener is told
     * playback ended.
     */
    public void startPlaying(String path) {
        try {
            mPlayer.reset();
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            if (mCurrentListener != null) {
                mCurrentListener.onCompletion(mPlayer);
                mCurrentListener = null;
                mCurrentPlayPosition = -1;
            }
            e.printStackTrace();
        }
    }

    /**
     * Stops playback without calling the current listener.
     */
    public void stopPlay() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        mCurrentListener = null;
        mCurrentPlayPosition = -1;
    }

    public void startPlaying(String path, OnCompletionListener listener, int playPosition) {

        // An empty path reports completion at once, so the listener must be non-null. The same
        // position as the one playing acts as a toggle: its listener is notified and playback
        // stops. Any other position notifies the previous listener before switching.
        if (TextUtils.isEmpty(path)) {
            listener.onCompletion(mPlayer);
        } else if (playPosition == mCurrentPlayPosition) {
            /** 需要主动调用停止播放的响应，以便于重置播放状态标识 **/
            onCompletion(mPlayer);
            stopPlay();
        } else {
            if (mCurrentListener != null) {
                mCurrentListener.onCompletion(mPlayer);
            }
            mCurrentListener = listener;
            mCurrentPlayPosition = playPosition;
            startPlaying(path);
        }
    }

    private void setVolumeToMax() throws IllegalAccessException {
        if (sContext == null) {
            throw new IllegalAccessException("必须调用initSoundPlayer方法进行初始化");
        }
        AudioManager audioManager = (AudioManager) sContext.getSystemService(Context.AUDIO_SERVICE);
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 最大音量
        // Raises the music stream only when it is below its maximum.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < streamMaxVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVolume, 0); // 设置系统音量
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mCurrentListener != null) {
            mCurrentListener.onCompletion(mp);
            mCurrentListener = null;
            mCurrentPlayPosition = -1;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mCurrentListener != null) {
            mCurrentListener.onCompletion(mp);
            mCurrentListener = null;
            mCurrentPlayPosition = -1;
        }
        // Returning false makes MediaPlayer also call onCompletion. Since the listener was cleared
        // above, that second call does nothing.
        return false;
    }

    public int currentPlayIndex() {
        return mCurrentPlayPosition;
    }
}
