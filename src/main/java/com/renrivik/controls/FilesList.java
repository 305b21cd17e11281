/*
 * Shows the files shared in a chat as a shared-item list, adding file-specific fetching, analytics
 * and opening. createIq builds the authenticated files request and stamps a start time, and
 * onResultsObtained later reports the elapsed time, the result count and whether this was the
 * first load. A FileAddedEvent for this chat's jid only marks new items as pending. A click opens
 * a file's own URL when it has one; otherwise it asks the resolver for a signed URL off the UI
 * thread and opens the viewer, or shows the error, on the UI thread. The schedulers and resolver
 * are injected from the application component in the constructor, and detaching from the window
 * cancels any pending signed-URL request.
 */
package com.renrivik.controls;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsPerformanceEvent;
import com.renrivik.events.FileAddedEvent;
import com.renrivik.extensions.AuthenticatedFilesIQ;
import com.renrivik.extensions.SharedItemsIQ;
import com.renrivik.http.model.SignedFileResponse;
import com.renrivik.model.FileItem;
import com.renrivik.model.SharedChatItem;
import com.renrivik.net.FileUrlResolver;
import com.renrivik.util.IntentUtils;

import java.util.List;
import java.util.Map;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;

public class FilesList extends SharedChatItemList
{
    private static final String TAG = "FilesList";

    /**
     * Package-private so the generated members injector can assign it; onItemClick needs all three
     * injected fields.
     */
    Scheduler networkScheduler;
    Scheduler uiScheduler;
    FileUrlResolver urlResolver;

    private Subscription signedUrlSubscription;

    /**
     * Reported as the "first" property, so only the first result set after construction is tagged
     * true.
     */
    private boolean isFirstTimeLoading = true;
    /**
     * Set in createIq and read in onResultsObtained, so the elapsed time is right only if a
     * request was created before its results arrive; for example, 1,000,000 ns then 251,000,000 ns
     * gives 250,000,000 ns.
     */
    private long fetchStartTime;

    public FilesList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Injecting in the constructor means the fields are set even when the view is inflated
        // from a layout.
        RenriVikApplication.getComponent(getContext()).inject(this);
    }

    public void onEvent(FileAddedEvent event)
    {
        // Events for any other chat are ignored, so only this chat's list is flagged.
        if (event.getJid().equals(getChatHost().jid))
        {
            setNewItemsPending(true);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Null until a click needs a signed URL.
        if (signedUrlSubscription != null)
        {
            signedUrlSubscription.unsubscribe();
        }
    }

    @Override
    public SharedItemsIQ<? extends SharedChatItem> createIq()
    {
        fetchStartTime = System.nanoTime();
        return new AuthenticatedFilesIQ();
    }

    @Override
    public void onResultsObtained(List<? extends SharedChatItem> results)
    {
        // The base list handles the results first; the analytics only add timing on top.
        super.onResultsObtained(results);

        Map<String, Object> properties = new ArrayMap<>();
        properties.put("first", isFirstTimeLoading);
        new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_ROOM_FILES_LOAD,
                System.nanoTime() - fetchStartTime,
                results.size(),
                properties).post();

        if (isFirstTimeLoading)
        {
            isFirstTimeLoading = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The cast requires every item in this list to be a FileItem.
        final FileItem item = (FileItem) getItemAtIndex(position);

        // A file with a URL opens at once, with no network call and no subscription.
        if (item.getUrl() != null)
        {
            IntentUtils.openFileViewer(getContext(), item.getUrl());
            return;
        }
        // The field holds only the latest request; an earlier one is dropped here, and detach
        // unsubscribes the latest.
        if (signedUrlSubscription != null)
        {
            signedUrlSubscription.unsubscribe();
        }
        // Resolution runs on the network scheduler, and the toast and viewer run on the UI
        // scheduler.
        signedUrlSubscription = urlResolver.getSignedFileUrl(getContext(), item.getId(), false)
                .subscribeOn(networkScheduler)
                .observeOn(uiScheduler)
                .subscribe(new Action1<SignedFileResponse>()
                {
                    @Override
                    public void call(SignedFileResponse response)
                    {
                        // An error is shown to the user and logged; on success the viewer gets
                        // both the temporary and the external URL.
                        if (response.error != null)
                        {
                            Toast.makeText(getContext(), response.error, Toast.LENGTH_SHORT).show();
                            Sawyer.e(TAG, "error fetching authenticated file url");
                        }
                        else
                        {
                            IntentUtils.openFileViewer(getContext(), response.tempUrl, response.externalUrl);
                        }
                    }
                });
    }
}
