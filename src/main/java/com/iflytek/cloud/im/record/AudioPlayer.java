package com.iflytek.cloud.im.record;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.im.core.util.LogDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a raw 16-bit little-endian mono PCM file at 16000 Hz (what PcmRecorder writes at that
 * rate) through an AudioTrack, on a background thread. Listener calls run on the main looper.
 * Error codes are AudioTrack's (negative): ERROR_BAD_VALUE when the file cannot be read,
 * ERROR_INVALID_OPERATION when the track cannot be set up, or what AudioTrack.write returned.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private static final int SAMPLE_RATE = 16000;
    private static final int IDLE = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;
    private static final int EVENT_START = 0;
    private static final int EVENT_PAUSE = 1;
    private static final int EVENT_STOP = 2;
    private static final int EVENT_COMPLETED = 3;
    private static final int EVENT_ERROR = 4;

    /** Receives the playback state. */
    public interface PlayerListener {
        /** Playback started or resumed. */
        void onStart();

        void onPause();

        /** Stopped by stop() before the end. */
        void onStop();

        /** The whole file was played. */
        void onCompleted();

        void onError(int errorCode);
    }

    private final String filePath;
    private final PlayerListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int state = IDLE;
    /** The track being played; null when idle. The thread playing another track has been stopped. */
    private AudioTrack track;

    public AudioPlayer(String filePath, PlayerListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    /**
     * Plays the file from the start, or resumes after pause(). Ignored while playing.
     */
    public synchronized void play() {
        if (state == PLAYING) {
            return;
        }
        if (state == PAUSED) {
            try {
                track.play();
            } catch (IllegalStateException e) {
                LogDebug.e(TAG, "resume failed", e);
            }
            state = PLAYING;
            notifyAll();
            report(EVENT_START, 0);
            return;
        }
        final File file = new File(filePath);
        if (!file.isFile() || !file.canRead()) {
            report(EVENT_ERROR, AudioTrack.ERROR_BAD_VALUE);
            return;
        }
        int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBuffer <= 0) {
            report(EVENT_ERROR, AudioTrack.ERROR_INVALID_OPERATION);
            return;
        }
        // At least 100 ms of audio in the track's buffer.
        final int bufferBytes = Math.max(minBuffer, SAMPLE_RATE / 5);
        final AudioTrack t;
        try {
            t = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferBytes, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            report(EVENT_ERROR, AudioTrack.ERROR_INVALID_OPERATION);
            return;
        }
        if (t.getState() != AudioTrack.STATE_INITIALIZED) {
            t.release();
            report(EVENT_ERROR, AudioTrack.ERROR_INVALID_OPERATION);
            return;
        }
        try {
            t.play();
        } catch (IllegalStateException e) {
            t.release();
            report(EVENT_ERROR, AudioTrack.ERROR_INVALID_OPERATION);
            return;
        }
        track = t;
        state = PLAYING;
        report(EVENT_START, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                playFile(t, file, bufferBytes);
            }
        }, TAG).start();
    }

    /**
     * Pauses; play() resumes. Ignored unless playing.
     */
    public synchronized void pause() {
        if (state != PLAYING) {
            return;
        }
        try {
            track.pause();
        } catch (IllegalStateException e) {
            LogDebug.e(TAG, "pause failed", e);
        }
        state = PAUSED;
        report(EVENT_PAUSE, 0);
    }

    /**
     * Stops at once; the next play() starts from the beginning. Ignored unless playing or paused.
     */
    public synchronized void stop() {
        if (state == IDLE) {
            return;
        }
        AudioTrack t = track;
        track = null;
        state = IDLE;
        notifyAll();
        try {
            // Drops what is queued and frees a blocked write; the playing thread releases the track.
            t.pause();
            t.flush();
        } catch (IllegalStateException e) {
            LogDebug.e(TAG, "stop failed", e);
        }
        report(EVENT_STOP, 0);
    }

    private void playFile(AudioTrack t, File file, int bufferBytes) {
        byte[] buf = new byte[Math.max(2, (SAMPLE_RATE / 25 * 2) & ~1)]; // 40 ms
        long frames = 0;
        long bufferMs = bufferBytes * 1000L / (SAMPLE_RATE * 2);
        long clock = System.currentTimeMillis();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int n;
            while ((n = in.read(buf, 0, buf.length)) > 0) {
                long paused = awaitPlaying(t);
                if (paused < 0) {
                    return;
                }
                clock += paused;
                int written = t.write(buf, 0, n & ~1);
                if (written < 0) {
                    fail(t, written);
                    return;
                }
                frames += written / 2;
                // Keeps at most one buffer ahead of real time: a real AudioTrack.write blocks
                // while its buffer is full, but some (emulated) ones return at once.
                long ahead = frames * 1000 / SAMPLE_RATE - (System.currentTimeMillis() - clock);
                if (ahead > bufferMs) {
                    Thread.sleep(ahead - bufferMs);
                }
            }
            // Lets the queued audio play out.
            long deadline = System.currentTimeMillis() + bufferMs + 500;
            while ((t.getPlaybackHeadPosition() & 0xffffffffL) < frames && System.currentTimeMillis() < deadline) {
                long paused = awaitPlaying(t);
                if (paused < 0) {
                    return;
                }
                deadline += paused;
                Thread.sleep(20);
            }
            synchronized (this) {
                if (track != t) {
                    return;
                }
                track = null;
                state = IDLE;
            }
            report(EVENT_COMPLETED, 0);
        } catch (IOException e) {
            LogDebug.e(TAG, "read failed", e);
            fail(t, AudioTrack.ERROR);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            fail(t, AudioTrack.ERROR);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogDebug.e(TAG, "close failed", e);
                }
            }
            try {
                t.stop();
            } catch (IllegalStateException e) {
                LogDebug.e(TAG, "track stop failed", e);
            }
            t.release();
        }
    }

    /**
     * Waits while t is paused. Returns the time waited in ms, or -1 once t has been stopped.
     */
    private synchronized long awaitPlaying(AudioTrack t) throws InterruptedException {
        long start = System.currentTimeMillis();
        while (track == t && state == PAUSED) {
            wait();
        }
        return track == t ? System.currentTimeMillis() - start : -1;
    }

    /** Ends t's playback with an error, unless it was stopped meanwhile. */
    private void fail(AudioTrack t, int code) {
        synchronized (this) {
            if (track != t) {
                return;
            }
            track = null;
            state = IDLE;
        }
        report(EVENT_ERROR, code);
    }

    /** Calls the listener on the main looper: onStart, onPause, onStop, onCompleted or onError(code). */
    private void report(final int event, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                switch (event) {
                case EVENT_START:
                    listener.onStart();
                    break;
                case EVENT_PAUSE:
                    listener.onPause();
                    break;
                case EVENT_STOP:
                    listener.onStop();
                    break;
                case EVENT_COMPLETED:
                    listener.onCompleted();
                    break;
                default:
                    listener.onError(code);
                }
            }
        });
    }
}
