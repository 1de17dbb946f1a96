package com.iflytek.cloud.im.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.im.core.util.LogDebug;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records the microphone as raw 16-bit little-endian mono PCM into a file, on a background thread.
 * Listener calls run on the main looper. Error codes are AudioRecord's (negative): ERROR_BAD_VALUE
 * when the file or the parameters are unusable, ERROR_INVALID_OPERATION when the recorder cannot
 * start, ERROR on a write failure, or what AudioRecord.read returned.
 */
public class PcmRecorder {
    private static final String TAG = "PcmRecorder";

    /** Receives the recording's progress. */
    public interface PcmRecordListener {
        /** The recorder started (true) or could not start (false, followed by onError). */
        void onRecordStarted(boolean success);

        /** A chunk of length bytes was written; volume is its loudness in dB (0 for silence). */
        void onRecordBuffer(int length, double volume);

        /** Recording stopped and the file is complete. */
        void onRecordFinished(String filePath);

        void onError(int errorCode);
    }

    private final int sampleRate;
    private final String filePath;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    /**
     * @param sampleRate samples per second, e.g. 16000
     * @param filePath   file to write (created or replaced)
     */
    public PcmRecorder(int sampleRate, String filePath) {
        this.sampleRate = sampleRate;
        this.filePath = filePath;
    }

    /**
     * Starts recording; ignored while this recorder is already recording.
     */
    public synchronized void startRecording(final PcmRecordListener listener) {
        if (running) {
            return;
        }
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBuffer <= 0) {
            failStart(listener, AudioRecord.ERROR_BAD_VALUE);
            return;
        }
        // Reads of 40 ms; the recorder's own buffer holds at least four of them.
        final int chunk = Math.max(2, (sampleRate * 2 / 25) & ~1);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, chunk * 4));
        } catch (IllegalArgumentException e) {
            failStart(listener, AudioRecord.ERROR_BAD_VALUE);
            return;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            failStart(listener, AudioRecord.ERROR_INVALID_OPERATION);
            return;
        }
        final OutputStream out;
        try {
            File parent = new File(filePath).getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            out = new BufferedOutputStream(new FileOutputStream(filePath));
        } catch (IOException e) {
            record.release();
            failStart(listener, AudioRecord.ERROR_BAD_VALUE);
            return;
        }
        try {
            record.startRecording();
        } catch (IllegalStateException e) {
            LogDebug.e(TAG, "startRecording failed", e);
        }
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            close(out);
            failStart(listener, AudioRecord.ERROR_INVALID_OPERATION);
            return;
        }
        running = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordStarted(true);
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                record(record, out, chunk, listener);
            }
        }, TAG).start();
    }

    /**
     * Stops recording; onRecordFinished follows once the file is closed.
     */
    public void stopRecord() {
        running = false;
    }

    private void record(AudioRecord record, OutputStream out, int chunk, final PcmRecordListener listener) {
        byte[] buf = new byte[chunk];
        long bytes = 0;
        long start = System.currentTimeMillis();
        int error = 0;
        try {
            while (running) {
                int n = record.read(buf, 0, buf.length);
                if (n < 0) {
                    error = n;
                    break;
                }
                out.write(buf, 0, n);
                bytes += n;
                final int length = n;
                final double volume = volume(buf, n);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRecordBuffer(length, volume);
                        }
                    }
                });
                // Never runs ahead of real time: a real AudioRecord.read blocks until the audio is
                // there, but some (emulated) ones return at once.
                long ahead = bytes * 1000 / (sampleRate * 2L) - (System.currentTimeMillis() - start);
                if (ahead > 0 || n == 0) {
                    Thread.sleep(Math.max(ahead, 5));
                }
            }
        } catch (IOException e) {
            LogDebug.e(TAG, "write failed", e);
            error = AudioRecord.ERROR;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            try {
                record.stop();
            } catch (IllegalStateException e) {
                LogDebug.e(TAG, "stop failed", e);
            }
            record.release();
            if (!close(out) && error == 0) {
                error = AudioRecord.ERROR;
            }
            running = false;
        }
        final int code = error;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (code == 0) {
                    listener.onRecordFinished(filePath);
                } else {
                    listener.onError(code);
                }
            }
        });
    }

    /** Loudness of 16-bit little-endian samples: 10 * log10(mean square), at least 0. */
    private static double volume(byte[] buf, int length) {
        int samples = length / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((buf[2 * i] & 0xff) | (buf[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        return 10 * Math.log10(Math.max(sum / samples, 1));
    }

    private void failStart(final PcmRecordListener listener, final int code) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordStarted(false);
                    listener.onError(code);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static boolean close(OutputStream out) {
        try {
            out.close();
            return true;
        } catch (IOException e) {
            LogDebug.e(TAG, "close failed", e);
            return false;
        }
    }
}
