/*
 * Captures microphone audio, encodes it and hands each frame to the chat listener, while decoding
 * received frames and playing them through a streaming AudioTrack. startAudioRecorder calls
 * initPlayer, which sets the shared mBufferSize, and then builds the recorder, which enlarges that
 * size; the recording thread reads, encodes and delivers frames, and a second thread drains queued
 * decode-and-play tasks. playAudio only adds tasks to the shared runPlaying queue, and
 * stopAudioRecorder ends the recorder and interrupts both threads.
 */
package com.quickblox.module.videochat.core.objects;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Looper;
import android.util.Log;

import com.googlecode.androidilbc.Codec;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.utils.Debugger;

import java.util.concurrent.ConcurrentLinkedDeque;

public class AudioRecorder {

    private static final String TAG = AudioRecorder.class.getSimpleName();

    private AudioPlayingRunnable audioPlayingRunnable;
    private Thread audioPlayingThread;
    /**
     * Shared by the speaker setup, the recorder buffer and the decode buffer in playAudio;
     * initPlayer sets it and initRecorder then rounds and scales it in place.
     */
    private int mBufferSize;
    /**
     * Filled by playAudio on the caller's thread and drained by AudioPlayingRunnable, which holds
     * this list's lock while draining.
     */
    private final ConcurrentLinkedDeque<Runnable> runPlaying = new ConcurrentLinkedDeque<Runnable>();
    /**
     * Volatile because the recording thread reads it on every pass while other threads may replace
     * it.
     */
    private volatile OnQBVideoChatListener qbVideoChatListener;

    private AudioRecorderRunnable audioRecorderRunnable;
    private Thread audioRecorderThread;
    /**
     * The sample rate of the recorder, the speaker and mBufferSize.
     */
    private int mSampleRate = 8000;

    private AudioTrack speaker;

    public void setAudioListenCallBack(OnQBVideoChatListener qbVideoChatListener) {
        this.qbVideoChatListener = qbVideoChatListener;
    }

    /**
     * initPlayer must run before the runnable is built, because the runnable's constructor reads
     * and rescales the mBufferSize that initPlayer sets. While a recorder is active, further calls
     * do nothing.
     */
    public void startAudioRecorder() {
        if (audioRecorderRunnable == null) {
            initPlayer();
            audioRecorderRunnable = new AudioRecorderRunnable();
            audioRecorderThread = new Thread(audioRecorderRunnable);
            audioRecorderThread.start();
            startPlayingThread();
        }
    }

    private void startPlayingThread() {
        if (audioPlayingRunnable == null) {
            audioPlayingRunnable = new AudioPlayingRunnable();
            audioPlayingThread = new Thread(audioPlayingRunnable);
            audioPlayingThread.start();
        }
    }

    /**
     * Clearing isRunning ends the recording loop at its next check. Stopping and releasing the
     * recorder makes the loop's IllegalStateException handler end the thread.
     */
    public void stopAudioRecorder() {
        if (audioRecorderRunnable != null) {
            audioRecorderRunnable.isRunning = false;

            if (audioRecorderRunnable.recorder != null && audioRecorderRunnable.recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
                try {
                    audioRecorderRunnable.recorder.stop();
                    audioRecorderRunnable.recorder.release();
                    runPlaying.clear();
                    audioPlayingThread.interrupt();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            // Wakes the recording thread from its 250 ms sleep so it reaches the isRunning check
            // sooner.
            audioRecorderThread.interrupt();
            audioRecorderRunnable = null;
            stopPlayingThread();
            runPlaying.clear();
        }
    }

    private void stopPlayingThread() {
        if (audioPlayingRunnable != null) {
            audioPlayingThread.interrupt();
            audioPlayingRunnable = null;
        }
    }

    /**
     * Only queues the work, so the decode and the speaker write happen later on the playing
     * thread, in arrival order.
     */
    public void playAudio(final byte[] audioData) {
        Debugger.logReceivers("playAudio: " + audioData.length);
        runPlaying.add(new Runnable() {
            @Override
            public void run() {
                // By the time a task runs, mBufferSize has already been rounded and multiplied by
                // 10 in initRecorder. If it ended at 9600, for example, this buffer would be 48000
                // bytes.
                byte[] newSamples = new byte[mBufferSize * 5];
                int samplesLength = Codec.instance().decode(audioData, 0, audioData.length, newSamples, 0);
                speaker.write(newSamples, 0, samplesLength);
            }
        });
    }

    /**
     * Resets mBufferSize to the platform minimum for 8000 Hz 16-bit PCM. Any earlier scaling is
     * discarded, so a later initRecorder scales from the minimum again.
     */
    public void initPlayer() {
        mBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_CONFIGURATION_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);

        // Any earlier speaker is stopped and released before a new one is built, so only one track
        // plays at a time.
        if (speaker != null) {
            speaker.stop();
            speaker.release();
            speaker = null;
        }
        int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_CONFIGURATION_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
        Log.d("initPlayer", String.valueOf(minBufferSize));
        // The track's buffer is five times the minimum size, and it is started right away so that
        // queued writes play as they arrive.
        speaker = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, AudioFormat.CHANNEL_CONFIGURATION_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 5, AudioTrack.MODE_STREAM);
        speaker.setPlaybackRate(mSampleRate);
        speaker.play();
    }

    /**
     * Reads microphone PCM in blocks of mBufferSize bytes, encodes each block and passes the bytes
     * to the listener. Recording starts in the constructor, on the thread that calls
     * startAudioRecorder.
     */
    private class AudioRecorderRunnable implements Runnable {

        private AudioRecord recorder;
        private volatile boolean isRunning = true;

        public AudioRecorderRunnable() {
            initRecorder();
        }

        private void initRecorder() {
            // Rounds mBufferSize up to a multiple of 480 and then multiplies it by 10. For
            // example, 640 % 480 = 160, so 320 is added to give 960, and the result is 9600.
            int i = mBufferSize % 480;
            if (i != 0) mBufferSize += (480 - i);
            mBufferSize *= 10;
            if (recorder != null) {
                recorder.stop();
                recorder.release();
            }
            recorder = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,              //AudioSource
                    mSampleRate,                                //Sample Rate
                    AudioFormat.CHANNEL_CONFIGURATION_DEFAULT,  //Channel config
                    AudioFormat.ENCODING_PCM_16BIT,             //Format
                    mBufferSize
            );
            Debugger.logCameraView("after recorder initing: " + recorder.getState());
            recorder.startRecording();
        }

        public void stop() {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
            }
        }

        @Override
        public void run() {
            int bufferReadResult;

            try {
                byte[] samples = new byte[mBufferSize];
                byte[] data = new byte[mBufferSize];

                // When no listener is set, the loop keeps checking the flag without reading or
                // sleeping.
                while (isRunning) {
                    if (qbVideoChatListener != null) {
                        long start = System.nanoTime();
                        // The number of bytes actually read is what gets encoded, so a short read
                        // encodes only that part of samples.
                        bufferReadResult = recorder.read(samples, 0, mBufferSize);
                        int sampleLength = Codec.instance().encode(samples, 0, bufferReadResult, data, 0);

                        long end = System.nanoTime();
                        // Nanoseconds divided by 1000 twice gives milliseconds; for example,
                        // 12,000,000 ns logs as 12.
                        long duration = (end - start) / 1000 / 1000;

                        Debugger.logCameraView("time=" + duration + " " + bufferReadResult + " " + sampleLength);

                        // Copies exactly sampleLength bytes, so the listener never sees the unused
                        // tail of data.
                        byte[] buffer = new byte[sampleLength];
                        System.arraycopy(data, 0, buffer, 0, sampleLength);

                        end = System.nanoTime();
                        duration = (end - start) / 1000 / 1000;

                        Debugger.logCameraView("processed my audio frame, time="
                                + duration
                                + ", size=" + buffer.length / 1024.0d + " kb " + ((Looper.getMainLooper() == Looper.myLooper())));

                        qbVideoChatListener.onMicrophoneDataReceive(buffer);
                        try {
                            // An interrupt here is only logged, and the loop goes on; only
                            // isRunning ends it.
                            Thread.sleep(250);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } // end while
            } catch (IllegalStateException e) {
                // Recorder was stopped or released while reading
            }
        }
    }

    /**
     * Every 500 ms, runs all queued playback tasks in order. The queue lock stays held through
     * each decode and speaker write.
     */
    private class AudioPlayingRunnable implements Runnable {

        @Override
        public void run() {
            while (true) {
                synchronized (runPlaying) {
                    while (!runPlaying.isEmpty()) {
                        Runnable runnable = runPlaying.pollFirst();
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt that lands during the sleep ends the thread. If the interrupt
                    // arrives while tasks are running, the flag stays set and the next sleep
                    // throws at once.
                    return;
                }
            }
        }
    }
}
