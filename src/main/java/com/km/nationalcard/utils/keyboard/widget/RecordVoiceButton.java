/*
 * Turns a press on this button into a voice message for the conversation passed to initConv. Touch
 * down starts a MediaRecorder that writes AMR narrow-band audio to a new file in the app's private
 * "voice" folder. Touch up stops it, and if at least one whole second has passed, builds a voice
 * message from the file, hands its id to the chat list adapter and scrolls the chat view to the
 * bottom. A cancelled gesture, a short press or a missing conversation deletes the file instead.
 * The recorder field doubles as the "recording" flag, so a stop with no running recording returns
 * at once.
 */
package com.km.nationalcard.utils.keyboard.widget;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.km.nationalcard.adapter.ChattingRoomListAdapter;
import com.km.nationalcard.widget.ChatView;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

/**
 * Hold to talk: records from the microphone while pressed and sends the recording as a voice
 * message on release (a recording under one second is dropped).
 */
public class RecordVoiceButton extends Button {
    private Conversation mConv;
    private ChattingRoomListAdapter mAdapter;
    private ChatView mChatView;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public RecordVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until this runs, mConv is null and every finished recording is deleted rather than sent.
     */
    public void initConv(Conversation conv, ChattingRoomListAdapter adapter, ChatView chatView) {
        mConv = conv;
        mAdapter = adapter;
        mChatView = chatView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down keeps the later up or cancel events of the same gesture
                // coming to this view.
                startRecording();
                return true;
            case MotionEvent.ACTION_UP:
                stopRecording(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopRecording(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startRecording() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), "请在应用管理中打开“录音”访问权限！", Toast.LENGTH_LONG).show();
            return;
        }
        File dir = new File(getContext().getFilesDir(), "voice");
        dir.mkdirs();
        // A random UUID with its dashes removed gives a 32-character name, so each press writes a
        // file of its own.
        file = new File(dir, UUID.randomUUID().toString().replace("-", "") + ".amr");
        recorder = new MediaRecorder();
        try {
            file.createNewFile();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // The start time is taken only after start succeeds, so the measured length covers
            // real recording time.
            startTime = SystemClock.elapsedRealtime();
            setText("松开 结束");
        } catch (IOException | RuntimeException e) {
            // On failure the recorder is released and set to null, so the matching touch up finds
            // nothing to stop and touches no file.
            recorder.release();
            recorder = null;
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording(boolean send) {
        if (recorder == null) return;
        try {
            // stop throws a RuntimeException when no valid audio was captured. The error is
            // ignored so the recorder is still released and cleared below.
            recorder.stop();
        } catch (RuntimeException ignored) {
        }
        recorder.release();
        recorder = null;
        setText("按住 说话");
        // Whole seconds, truncated: 1,900 ms gives 1 and the recording is sent, while 900 ms gives
        // 0 and it is dropped.
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        if (send && seconds < 1) Toast.makeText(getContext(), "说话时间太短", Toast.LENGTH_SHORT).show();
        if (!send || seconds < 1 || mConv == null) {
            file.delete();
            return;
        }
        try {
            Message msg = mConv.createSendMessage(new VoiceContent(file, seconds));
            mAdapter.setSendMsgs(msg.getId());
            mChatView.setToBottom();
        } catch (IOException e) {
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
        }
    }
}
