package chat;

import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.core.OneShotEvent;

import com.google.android.gms.tasks.Task;

import logging.Logger;

import com.activeandroid.sebbia.app.Application;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.ChatMessage;
import com.dalsavel.data.user.OtherUser;

import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import com.google.mlkit.common.model.DownloadConditions;

import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentifier;

import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

/**
 * Holds the chat state and runs translation. Auto-translation goes through a queue drained by a
 * background loop that handles one message at a time; manual translation first detects the
 * language and then uses its own short-lived translator.
 */
public class ChatViewModel extends ViewModel {
    public Translator translator;
    public Translator secondaryTranslator;

    private final MutableLiveData<Boolean> mutableTranslatorReady = new MutableLiveData<>(false);
    public LiveData<Boolean> translatorReady = mutableTranslatorReady;

    private final MutableLiveData<Boolean> mutableSecondaryTranslatorReady = new MutableLiveData<>(false);
    public LiveData<Boolean> secondaryTranslatorReady = mutableSecondaryTranslatorReady;

    private final MutableLiveData<OneShotEvent<String>> mutableTextEvent = new MutableLiveData<>();
    public LiveData<OneShotEvent<String>> textEvent = mutableTextEvent;

    private final MutableLiveData<Boolean> mutableAutoTranslate = new MutableLiveData<>(true);
    public LiveData<Boolean> autoTranslate = mutableAutoTranslate;

    private final MutableLiveData<OneShotEvent<ChatMessage>> mutableMessageUpdated = new MutableLiveData<>();
    public LiveData<OneShotEvent<ChatMessage>> messageUpdated = mutableMessageUpdated;

    private final MutableLiveData<OneShotEvent<Boolean>> mutableTranslatorsClosed = new MutableLiveData<>();
    public LiveData<OneShotEvent<Boolean>> translatorsClosed = mutableTranslatorsClosed;

    private final MutableLiveData<ChatMessage> mutableSelectedMessage = new MutableLiveData<>();
    public LiveData<ChatMessage> selectedMessage = mutableSelectedMessage;

    private final MutableLiveData<OtherUser> mutableUser = new MutableLiveData<>();
    public LiveData<OtherUser> user = mutableUser;

    private final MutableLiveData<OneShotEvent<Pair<OtherUser, String>>> mutableUserText = new MutableLiveData<>();
    public LiveData<OneShotEvent<Pair<OtherUser, String>>> userText = mutableUserText;

    private final MutableLiveData<OneShotEvent<OtherUser>> mutableUserEvent = new MutableLiveData<>();
    public LiveData<OneShotEvent<OtherUser>> userEvent = mutableUserEvent;

    private final MutableLiveData<OneShotEvent<OtherUser>> mutableUserUpdateEvent = new MutableLiveData<>();
    public LiveData<OneShotEvent<OtherUser>> userUpdateEvent = mutableUserUpdateEvent;

	private final MutableLiveData<OneShotEvent<OtherUser>> mutableUserActionEvent = new MutableLiveData<>();
	public LiveData<OneShotEvent<OtherUser>> userActionEvent = mutableUserActionEvent;

    private final MutableLiveData<OtherUser> mutableReadUser = new MutableLiveData<>();
    public LiveData<OtherUser> readUser = mutableReadUser;

    private final MutableLiveData<Boolean> mutableActionTriggered = new MutableLiveData<>();
    public LiveData<Boolean> actionTriggered = mutableActionTriggered;

    /**
     * Messages waiting for auto-translation. The translating flag makes sure only one request is
     * in flight at a time.
     */
    private LinkedBlockingQueue<ChatMessage> translationQueue = new LinkedBlockingQueue<>();
    private boolean translating = false;

    /**
     * Empty languages fall back to the device locale. This also starts the queue loop, which runs
     * until closeTranslators sets translator to null, so each call adds another loop.
     */
    public boolean initTranslator(String fromLanguage, String toLanguage) {
        Logger.tag("TEST").log("chatTranslator:options:fromLanguage:" + fromLanguage + " toLanguage:" + toLanguage);
        if (TextUtils.isEmpty(fromLanguage)) {
            fromLanguage = Locale.getDefault().getLanguage();
        }

        if (TextUtils.isEmpty(toLanguage)) {
            toLanguage = Locale.getDefault().getLanguage();
        }

        TranslatorOptions options =
                new TranslatorOptions.Builder()
                        .setSourceLanguage(fromLanguage)
                        .setTargetLanguage(toLanguage)
                        .build();
        translator = Translation.getClient(options);
        DownloadConditions conditions = new DownloadConditions.Builder()
                .build();
        translator.downloadModelIfNeeded(conditions)
                .addOnSuccessListener(this::onModelDownloaded)
                .addOnFailureListener(this::onModelDownloadFailed);

        Logger.tag("TEST").log("chatTranslator:%s", translator);
        // the queue is processed in the background until the translator is released
        Application.executorService.execute(this::processTranslationQueue);
        return translator != null;
    }

    private void notifyCachedTranslation(ChatMessage message) {
        mutableMessageUpdated.setValue(new OneShotEvent<>(message));
    }

    private void onAutoTranslated(ChatMessage message, Task<String> task) {
        try {
            if (task.isSuccessful()) {
                message.translatedMessage = task.getResult();

                // A translation equal to the source text, ignoring case, gets status 3, the same
                // status as a failure.
                if (message.message.equalsIgnoreCase(message.translatedMessage)) {
                    message.translatedStatus = 3;
                } else {
                    message.translatedStatus = 1;
                }
            } else
                message.translatedStatus = 3;
        } catch (Exception ignore) {
            message.translatedStatus = 3;
        }
        message.translating = false;
        mutableMessageUpdated.setValue(new OneShotEvent<>(message));
        // Clearing this flag lets the queue loop take the next message.
        translating = false;
    }

    private void onLanguageIdFailed(ChatMessage message, Exception e) {
        applyTranslationAsync(message, "", 4);
    }

    private void notifyTranslationStarted(ChatMessage message) {
        mutableMessageUpdated.setValue(new OneShotEvent<>(message));
    }

    private void onLanguageIdentified(ChatMessage message, String result) {
        // "und" is the ML Kit language identifier's result when no language can be determined.
        if (result.equals("und")) {
            applyTranslationAsync(message, "", 4);
        } else {
            message.language = result;
            translateManually(message);
        }
    }

    private void onModelDownloaded(Void unused) {
        mutableTranslatorReady.postValue(true);

        Logger.tag("TEST").log("chatTranslator:downloadModelIfNeeded:onSuccess:%s", unused);
    }

    private void onModelDownloadFailed(Exception e) {
        mutableTranslatorReady.postValue(false);
        // Nulling the translator also ends the queue loop.
        translator = null;
        Logger.tag("TEST").log("chatTranslator:downloadModelIfNeeded:onFailure:%s", e.getMessage());
    }

    private void cancelTranslation(ChatMessage message) {
        message.translating = false;
        mutableMessageUpdated.setValue(new OneShotEvent<>(message));
    }

    private void cancelQueuedTranslations() {
        translationQueue.forEach(this::cancelTranslation);
    }

    /**
     * Polls every 100 ms while the translator is ready. After it stops, queued messages that are
     * still waiting are marked as no longer translating, on the main thread.
     */
    private void processTranslationQueue() {
        do {
            if (!translating) {
                if (Boolean.TRUE.equals(mutableTranslatorReady.getValue())) {
                    ChatMessage message = translationQueue.poll();
                    if (message != null) {
                        translateMessage(message);
                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }
            }
        } while (translator != null);

        if (Boolean.FALSE.equals(mutableTranslatorReady.getValue()) && !translationQueue.isEmpty()) {
            ChocoApplication.mainHandler.post(this::cancelQueuedTranslations);
        }
    }

    private void onManualTranslated(ChatMessage message, Translator manualTranslator, String result) {
        applyTranslationAsync(message, result, 2);
        // Each manual translator is closed after its single use.
        manualTranslator.close();
        Logger.tag("TEST").log("manualTranslate:translated:%s", result);
    }

    private void onManualModelDownloaded(Translator manualTranslator, ChatMessage message, Void unused) {
        Logger.tag("TEST").log("manualTranslate:downloadModelIfNeeded:onSuccess:%s", unused);
        try {
            manualTranslator.translate(message.message)
                    .addOnSuccessListener(result -> onManualTranslated(message, manualTranslator, result));
        } catch (Exception e) {
            // do nothing
        }
    }

    private void onManualModelDownloadFailed(ChatMessage message, Translator manualTranslator, Exception e) {
        message.language = "und";
        applyTranslationAsync(message, "", 4);
        manualTranslator.close();
        Logger.tag("TEST").log("chatTranslator:downloadModelIfNeeded:onFailure:%s", e.getMessage());
    }

    private void notifyTranslationResult(ChatMessage message) {
        mutableMessageUpdated.setValue(new OneShotEvent<>(message));
    }

    /**
     * Called from the executor thread, so the notification is posted to the main thread, where
     * setValue is allowed.
     */
    private void applyTranslation(ChatMessage message, String ts, int status) {
        message.translatedMessage = ts;
        message.translatedStatus = status;
        message.translating = false;
        ChocoApplication.mainHandler.post(() -> notifyTranslationResult(message));
    }

    private void resetUnreadCount(OtherUser user) {
        ChocoApplication.getInstance().getDataManager().updateLastActivityContact(user.uid);
        user.newMessageCount = 0;
        user.save();
        mutableReadUser.postValue(user);
    }

    private void translateManually(ChatMessage message) {
        TranslatorOptions manualOptions =
                new TranslatorOptions.Builder()
                        .setSourceLanguage(message.language)
                        .setTargetLanguage(ChocoApplication.locale.getLanguage())
                        .build();
        Translator manualTranslator = Translation.getClient(manualOptions);

        DownloadConditions conditions = new DownloadConditions.Builder()
                .build();

        manualTranslator.downloadModelIfNeeded(conditions)
                .addOnSuccessListener(unused -> onManualModelDownloaded(manualTranslator, message, unused))
                .addOnFailureListener(e -> onManualModelDownloadFailed(message, manualTranslator, e));
    }

    private void applyTranslationAsync(ChatMessage message, String result, int status) {
        Application.executorService.execute(() -> applyTranslation(message, result, status));
    }

    public void translateMessage(ChatMessage message) {
        if (Boolean.TRUE.equals(autoTranslate.getValue()) && translator != null && message != null && message.attachments.isEmpty()) {
            // Messages that already have a translation are only re-announced instead of being
            // translated again.
            if (TextUtils.isEmpty(message.translatedMessage) || message.translatedStatus == 0) {
                translating = true;
                try {
                    translator.translate(message.message)
                            .addOnCompleteListener(result -> onAutoTranslated(message, result));
                } catch (Exception e) {
                    // do nothing
                }
            } else {
                message.translating = false;
                ChocoApplication.mainHandler.post(() -> notifyCachedTranslation(message));
            }
        }
    }

    public void emitUserAction(OtherUser user) {
		mutableUserActionEvent.postValue(new OneShotEvent<>(user));
    }

    public void emitUserText(OtherUser user, String filePath) {
        markAsRead(user);
        mutableUserText.postValue(new OneShotEvent<>(new Pair<>(user, filePath)));
    }

    public void triggerAction() {
        mutableActionTriggered.postValue(true);
    }

    public void setUser(OtherUser user) {
        mutableUser.postValue(user);
    }

    public void markAsRead(OtherUser user) {
        if (user != null && user.newMessageCount != 0) {
            Application.executorService.execute(() -> resetUnreadCount(user));
        }
    }

    public void selectMessage(ChatMessage message) {
        mutableSelectedMessage.postValue(message);
    }

    public void enqueueTranslation(ChatMessage message) {
        // Only text-only, untranslated messages are queued, and only while the translator exists.
        if (Boolean.TRUE.equals(autoTranslate.getValue()) && translator != null && message != null && message.attachments.isEmpty() && TextUtils.isEmpty(message.translatedMessage) && message.translatedStatus == 0) {
            message.translating = true;
            mutableMessageUpdated.setValue(new OneShotEvent<>(message));
            translationQueue.add(message);
        }
    }

    /**
     * Must be called on the main thread because setValue is used.
     */
    public void closeTranslators() {
        if (translator != null) {
            translator.close();
        }
        translator = null;

        if (secondaryTranslator != null) {
            secondaryTranslator.close();
        }
        secondaryTranslator = null;
        mutableTranslatorReady.setValue(false);
        mutableSecondaryTranslatorReady.setValue(false);
        mutableTranslatorsClosed.setValue(new OneShotEvent<>(true));
    }

    public void detectAndTranslate(ChatMessage message) {
        if (message == null) return;
        message.translating = true;
        ChocoApplication.mainHandler.post(() -> notifyTranslationStarted(message));

        // Reset before detection so that a failure leaves the language marked as unknown.
        message.language = "und";
        LanguageIdentifier detector = LanguageIdentification.getClient();
        detector.identifyLanguage(message.message)
                .addOnSuccessListener(result -> onLanguageIdentified(message, result))
                .addOnFailureListener(e -> onLanguageIdFailed(message, e));
    }
}
