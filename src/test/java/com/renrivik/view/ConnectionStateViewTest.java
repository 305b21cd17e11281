/*
 * Builds ConnectionStateView under the app theme and feeds it a ConnectProgressEvent of 5, then
 * checks the message text and that the action button and the view are visible. It registers a
 * recorder on Event.eventBus, clicks the action button, and expects exactly one
 * ImmediateReconnectRequestedEvent.
 */
package com.renrivik.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.renrivik.R;
import com.renrivik.events.ConnectProgressEvent;
import com.renrivik.events.Event;
import com.renrivik.events.ImmediateReconnectRequestedEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The connection bar's views come from its ButterKnife binding; the reconnect bar uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionStateViewTest {

    /**
     * Registered on Event.eventBus; its onEvent method receives each
     * ImmediateReconnectRequestedEvent posted while it is registered.
     */
    public static class ReconnectRecorder {
        /**
         * Number of reconnect requests received; the test expects exactly one per click.
         */
        int requests;

        public void onEvent(ImmediateReconnectRequestedEvent event) {
            requests++;
        }
    }

    @Test
    public void reconnectBarShowsCountdownAndItsButtonRequestsReconnect() {
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.RenrivikTheme);
        ConnectionStateView view = new ConnectionStateView(themed);

        // Called directly on the test thread, in the place of delivery through the event bus.
        view.onEventMainThread(new ConnectProgressEvent(5));

        TextView message = (TextView) view.findViewById(R.id.message);
        View action = view.findViewById(R.id.action_button);
        // The bar's message must equal the reconnect string formatted with the same 5 the event
        // carried.
        assertEquals(themed.getString(R.string.unable_to_reconnect_trying_again, 5), message.getText().toString());
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());

        ReconnectRecorder recorder = new ReconnectRecorder();
        Event.eventBus.register(recorder);
        // Unregistered in finally so the recorder never stays on the shared static bus for later
        // tests, even when the click throws.
        try {
            action.performClick();
        } finally {
            Event.eventBus.unregister(recorder);
        }
        assertEquals(1, recorder.requests);
    }
}
