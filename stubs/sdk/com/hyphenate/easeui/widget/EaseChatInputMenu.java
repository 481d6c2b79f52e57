/*
 * Stand-in for EaseUI (com.hyphenate.easeui), the chat UI kit on top of the Hyphenate chat SDK.
 * Only a renamed AndroidX successor is served, which cannot work with the app's support-library
 * screens, so this works on the in-process chat stand-in (com.hyphenate.chat). Written from the
 * app's callers, not from the kit's source.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

/**
 * The input bar of the chat screen: a voice button (hold to record through the platform's recorder, release to
 * send), a text field, a picture button and a send button.
 */
public class EaseChatInputMenu extends LinearLayout {

    /** Told of what the user sends. */
    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        void onPictureClick(View view);

        /** A recording of at least a second. */
        void onVoiceRecorded(String filePath, int seconds);
    }

    private final EditText editText;
    private ChatInputMenuListener listener;
    private MediaRecorder recorder;
    private File voiceFile;
    private long recordStart;

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        Button voice = button("按住说话");
        voice.setOnTouchListener(this::onVoiceTouch);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Both buttons call the listener with no null check, so it must be set before a tap;
        // EaseUI's menu checks it first.
        button("图片").setOnClickListener(v -> listener.onPictureClick(v));
        button("发送").setOnClickListener(v -> {
            String content = editText.getText().toString();
            if (!content.trim().isEmpty()) {
                editText.setText("");
                listener.onSendMessage(content);
            }
        });
    }

    private Button button(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    private boolean onVoiceTouch(View view, MotionEvent event) {
        // The voice button records here in the menu itself, where EaseUI passes the touch to the
        // listener's onPressToSpeakBtnTouch and records in an EaseVoiceRecorderView.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startRecording();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            stopRecording(event.getAction() == MotionEvent.ACTION_UP);
        }
        return true;
    }

    private void startRecording() {
        voiceFile = new File(getContext().getFilesDir(), "voice/" + System.currentTimeMillis() + ".amr");
        voiceFile.getParentFile().mkdirs();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getPath());
            recorder.prepare();
            recorder.start();
            recordStart = SystemClock.elapsedRealtime();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording(boolean send) {
        if (recorder == null) {
            return;
        }
        int seconds = (int) ((SystemClock.elapsedRealtime() - recordStart) / 1000);
        try {
            recorder.stop();
        } catch (RuntimeException nothingRecorded) {
            send = false;
        }
        recorder.release();
        recorder = null;
        if (send && seconds > 0) {
            listener.onVoiceRecorded(voiceFile.getPath(), seconds);
        } else {
            voiceFile.delete();
        }
    }
}
