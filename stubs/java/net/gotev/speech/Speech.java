// Stand-in for the speech library net.gotev.speech, which no registry here serves: only the members
// this app calls, handing the listening on to android.speech.SpeechRecognizer.
package net.gotev.speech;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import net.gotev.speech.ui.SpeechProgressView;

import java.util.ArrayList;

public class Speech implements RecognitionListener {
    private static Speech instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpeechRecognizer recognizer;
    private SpeechDelegate delegate;
    private boolean listening;
    private long stopListeningDelay = 0;
    private final Runnable stopOnInactivity = new Runnable() {
        @Override
        public void run() {
            stopListening();
        }
    };

    /**
     * Unlike the library, whose getInstance throws until Speech.init has been called, this stub
     * creates the instance on first use.
     */
    public static synchronized Speech getInstance() {
        if (instance == null) {
            instance = new Speech();
        }
        return instance;
    }

    public boolean isListening() {
        return listening;
    }

    // Listens through the platform recognizer of the progress view's context.
    public void startListening(SpeechProgressView progressView, SpeechDelegate delegate)
            throws SpeechRecognitionNotAvailable, GoogleVoiceTypingDisabledException {
        // The progress view only supplies the context here, whereas the library also animates it
        // with the speech level. This stub never throws GoogleVoiceTypingDisabledException, which
        // the library raises when Google voice typing is disabled.
        if (!SpeechRecognizer.isRecognitionAvailable(progressView.getContext())) {
            throw new SpeechRecognitionNotAvailable();
        }
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(progressView.getContext());
            recognizer.setRecognitionListener(this);
        }
        this.delegate = delegate;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        recognizer.startListening(intent);
        listening = true;
        restartInactivityTimer();
    }

    public void stopListening() {
        handler.removeCallbacks(stopOnInactivity);
        if (listening && recognizer != null) {
            recognizer.stopListening();
        }
        listening = false;
    }

    // Stops listening once nothing new is heard for this long (0: never).
    public void setStopListeningAfterInactivity(long milliseconds) {
        stopListeningDelay = milliseconds;
    }

    public synchronized void shutdown() {
        stopListening();
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
        instance = null;
    }

    private void restartInactivityTimer() {
        handler.removeCallbacks(stopOnInactivity);
        if (stopListeningDelay > 0) {
            handler.postDelayed(stopOnInactivity, stopListeningDelay);
        }
    }

    private void finish(Bundle results) {
        handler.removeCallbacks(stopOnInactivity);
        listening = false;
        ArrayList<String> heard = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (delegate != null) {
            delegate.onSpeechResult(heard == null || heard.isEmpty() ? "" : heard.get(0));
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
        if (delegate != null) {
            delegate.onStartOfSpeech();
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        if (delegate != null) {
            delegate.onSpeechRmsChanged(rmsdB);
        }
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    // Nothing was recognised: the delegate gets an empty result, so that it can close its view.
    @Override
    public void onError(int error) {
        finish(null);
    }

    @Override
    public void onResults(Bundle results) {
        finish(results);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        ArrayList<String> heard = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (delegate != null && heard != null) {
            delegate.onSpeechPartialResults(heard);
        }
        restartInactivityTimer();
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
