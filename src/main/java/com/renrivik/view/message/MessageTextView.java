/*
 * Shows chat message text in two passes. A quick pre-render is set on the calling thread, then the
 * injected ChatMessageRenderEngine does a full render on a shared background pool, and that result
 * replaces or extends the text. renderTask holds the one render whose result may still be applied:
 * each new render cancels and replaces it, and a result is dropped unless its task is still the
 * current one. render(RenriVikMessage) handles colour and the emote and deleted cases before
 * calling render(String, boolean). As a Drawable.Callback, the view lets drawables inside the text
 * redraw and schedule work.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikMessageFormat;
import com.renrivik.render.ChatMessageRenderEngine;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.inject.Inject;

/**
 * Text view that renders chat message text in the background.
 */
public class MessageTextView extends ExpandingTextView implements Drawable.Callback {

    private final static int GHOST_SPACE = 2;

    /**
     * All message Text views share a thread pool for rendering text.
     */
    private final static ThreadPoolExecutor RENDER_EXECUTOR = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    /**
     * Set by the component in initialize(); it must be present before any render call.
     */
    @Inject ChatMessageRenderEngine renderEngine;

    static {
        // When the pool rejects a task, the oldest queued one is dropped instead of throwing.
        RENDER_EXECUTOR.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * Current background render, or null. Results that arrive are compared with it by identity so
     * stale ones can be dropped.
     */
    private RenderAsyncTask renderTask;

    public MessageTextView(Context context) {
        super(context);
        initialize();
    }

    public MessageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MessageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public MessageTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        // Every constructor calls this, so renderEngine is set as soon as the view exists.
        RenriVikApplication.getComponent(getContext()).inject(this);
    }

    /**
     * Cancels any earlier render first so a slower old result cannot overwrite this text. It then
     * shows the pre-rendered text at once and replaces it with the full render when the background
     * task finishes.
     */
    public void render(String message, boolean isHTML) {
        if (renderTask != null) {
            renderTask.cancel(true);
            renderTask = null;
        }

        setText(renderEngine.preRenderMessage(this, message, isHTML));

        renderTask = new RenderAsyncTask();
        RenderType renderType = new RenderType(message, false, isHTML);
        renderTask.executeOnExecutor(RENDER_EXECUTOR, renderType);
    }

    public void render(RenriVikMessage message) {
        String messageBody = message.messageBody;
        boolean isHTML = message.messageFormat == RenriVikMessageFormat.HTML;

        if (message.isEmote()) {
            // Emote bodies lose their first three characters and get the sender's display name in
            // front, so the body must be at least three characters long.
            messageBody = message.getDisplayName() + messageBody.substring(3);
            setTextColor(getResources().getColor(R.color.emote_message_text_color));
        } else if (message.isTombstone()) {
            SpannableString ss = new SpannableString(getResources().getString(R.string.message_deleted));
            // The image span below covers only the first character, while italic style and colour
            // cover index 2 to the end, so the deleted-message string needs at least two
            // characters.
            ss.setSpan(new StyleSpan(Typeface.ITALIC), 2, ss.length(), 0);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.emote_message_text_color)), 2, ss.length(), 0);

            Drawable d = getResources().getDrawable(R.drawable.deleted_message);
            // Without the drawable the text still shows, just with no icon. The bounds are set
            // from the intrinsic size because a drawable with empty bounds draws nothing in the
            // ImageSpan.
            if (d != null) {
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // A pending render of the previous message must not replace this text.
            renderTask = null;
            setText(ss);
            return;
        } else {
            // The colour is reset here because a reused view may still carry the emote colour from
            // an earlier message.
            setTextColor(getResources().getColor(R.color.message_text_color));
        }

        render(messageBody, isHTML);
    }

    /**
     * Unlike render, this shows no pre-rendered text and appends the finished result to the
     * current text instead of replacing it. It still cancels any pending render, whose result is
     * then lost.
     */
    public void renderAppend(String message, boolean isHTML) {
        if (renderTask != null) {
            renderTask.cancel(true);
            renderTask = null;
        }

        renderTask = new RenderAsyncTask();
        RenderType renderType = new RenderType(message, true, isHTML);
        renderTask.executeOnExecutor(RENDER_EXECUTOR, renderType);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Any drawable change repaints the whole view, since the drawable may sit anywhere inside
        // the text.
        invalidate();
    }

    @Override
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long l) {
        // Runs the drawable's callback through this view's message queue.
        postDelayed(runnable, l);
    }

    @Override
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        // Removes a callback that was queued by scheduleDrawable.
        removeCallbacks(runnable);
    }

    /**
     * Arguments for one background render: the text, whether to append, and whether the text is
     * HTML.
     */
    class RenderType {
        private final String text;
        private final boolean append;
        private final boolean isHtml;

        RenderType(String text, boolean append, boolean isHtml) {
            this.text = text;
            this.append = append;
            this.isHtml = isHtml;
        }
    }

    private class RenderAsyncTask extends AsyncTask<RenderType, Void, Spanned> {

        private boolean append;

        @Override
        protected Spanned doInBackground(RenderType... renderTypes) {
            // Only the first argument is used. append is saved for onPostExecute, and AsyncTask
            // makes fields set here visible there.
            append = renderTypes[0].append;
            return renderEngine.renderMessage(MessageTextView.this, renderTypes[0].text, renderTypes[0].isHtml);
        }

        @Override
        protected void onPostExecute(final Spanned spannable) {
            super.onPostExecute(spannable);
            // Posting moves the apply to a later main-thread pass, and the identity check runs at
            // that point. If a newer render started in between, it wins and this result is
            // discarded.
            post(new Runnable() {
                @Override
                public void run() {
                    if (renderTask != RenderAsyncTask.this) {
                        return;
                    }
                    if (append) {
                        append(spannable);
                    }
                    else {
                        setText(spannable);
                    }
                }
            });
        }
    }
}
