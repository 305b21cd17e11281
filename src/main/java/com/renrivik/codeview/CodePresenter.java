/*
 * Loads one message by cache id, turns its body into code for display and sharing, and responds to
 * the view's lifecycle and share events. onCodeViewReady runs a chain that takes the body, strips
 * a leading "/code " prefix, keeps that text for sharing, HTML-escapes it and hands it to the
 * view. Sharing works only after the chain has saved the text. onCodeViewDestroyed cancels the
 * chain.
 */
package com.renrivik.codeview;

import android.text.TextUtils;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.AppComponent;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.repositories.MessageRepository;

import javax.inject.Inject;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class CodePresenter {

    private static final String TAG = "CodePresenter";
    private String shareableText;
    private CodeView view;
    private String msgCacheId;
    private Subscription subscription;

    @Inject
    MessageRepository msgRepo;

    @Inject
    Scheduler ioScheduler;

    @Inject
    Scheduler mainScheduler;

    public CodePresenter(CodeView view, String msgCacheId, AppComponent component)
    {
        this.view = view;
        this.msgCacheId = msgCacheId;

        // Fills msgRepo and both schedulers; none of them are set before this call.
        component.inject(this);
    }

    public void init() {
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.CODE_VIEW_CREATE).post();
    }

    public void onCodeViewReady() {

        // The repository query and every map step run on ioScheduler; only the subscriber
        // callbacks run on mainScheduler.
        subscription = msgRepo.getByCacheId(msgCacheId)
                .map(MESSAGE_TO_BODY)
                .map(STRIP_CODE_PREFIX)
                .doOnNext(SAVE_SHAREABLE_TEXT)
                .map(SANITIZE_CODE)
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .subscribe(ON_SUCCESSFUL_TRANSFORM, ON_FAILED_TRANSFORM);
    }

    private final Func1<RenriVikMessage, String> MESSAGE_TO_BODY = new Func1<RenriVikMessage, String>() {
        @Override
        public String call(RenriVikMessage message) {
            Sawyer.d(TAG, "Message is: %s", message.messageBody);
            return message.messageBody;
        }
    };

    private final Func1<String, String> STRIP_CODE_PREFIX = new Func1<String, String>() {
        @Override
        public String call(String text) {
            // The prefix is removed only at index 0 and with its trailing space: "/code x = 1"
            // becomes "x = 1", while "/codex" and " /code x" are left unchanged.
            if (text != null && text.indexOf("/code ") == 0) {
                return text.substring("/code ".length());

            }
            return text;
        }
    };

    /**
     * The saved text is taken before escaping, so sharing sends the original characters while the
     * view receives the escaped version.
     */
    private final Action1<String> SAVE_SHAREABLE_TEXT = new Action1<String>() {
        @Override
        public void call(String shareableText) {
            // save code to be shared later
            CodePresenter.this.shareableText = shareableText;
        }
    };

    private final Func1<String, String> SANITIZE_CODE = new Func1<String, String>() {
        @Override
        public String call(String code) {
            // escape HTML so the code is rendered as plain text
            if (code == null) {
                return null;
            }
            // For example "a < b && c" becomes "a &lt; b &amp;&amp; c", so the page shows it
            // literally.
            return TextUtils.htmlEncode(code);
        }
    };

    final Action1<String> ON_SUCCESSFUL_TRANSFORM = new Action1<String>() {
        @Override
        public void call(String cachedPlaceholder) {
            // hand the code to the web view for rendering
            view.renderCode(cachedPlaceholder);
        }
    };

    final Action1<Throwable> ON_FAILED_TRANSFORM = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            // Errors are only logged; the view is not told, so no code is shown and sharing stays
            // unavailable.
            Sawyer.wtf(TAG, throwable, "Failed to fetch and transform a message code body");
        }
    };

    /**
     * The code view is gone: a load still running must not render into it.
     */
    public void onCodeViewDestroyed() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    public void onShareRequest() {
        // shareableText stays null until the fetch chain emits, so a tap before the page has
        // loaded shows the not-ready error.
        if (shareableText == null) {
            view.showSharingNotReadyError();
        } else {
            view.shareCode(shareableText);
            new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.CODE_VIEW_SHARE_TAP).post();
        }
    }
}
