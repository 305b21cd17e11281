/*
 * Covers how ReadStateOperationBuffer turns microsecond read times into the service's
 * "seconds.micros" strings and back. One test stages two mark-as-read operations and serializes
 * the request with Gson. The other feeds server read-state items in and checks which pending reads
 * are dropped as stale.
 */
package com.renrivik.model.unreadtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.renrivik.http.model.readstate.ReadStateItems;
import com.renrivik.http.model.readstate.ReadStateItems.ReadStateItem;

import java.util.Arrays;

import org.junit.Test;

/** The "seconds.micros" timestamps of the read-state service, read and written in microseconds. */
public class ReadStateTimestampsTest {

    @Test
    public void requestSendsSecondsWithSixDigitsOfMicros() {
        ReadStateOperationBuffer buffer = new ReadStateOperationBuffer();
        // 1400000000000005 µs splits into 1400000000 s and 5 µs, which must come out zero-padded
        // as .000005.
        buffer.addMarkAsReadOperation("1_1@conf.example.test", "m1", 1400000000000005L);
        buffer.addMarkAsReadOperation("1_2@chat.example.test", "m2", 1400000000123456L);
        // The operations are staged before the request is read, and the request is built from what
        // is staged.
        buffer.stage();

        String json = new Gson().toJson(buffer.getRequest());
        assertTrue(json, json.contains("\"timestamp\":\"1400000000.000005\""));
        assertTrue(json, json.contains("\"timestamp\":\"1400000000.123456\""));
    }

    @Test
    public void serverTimestampsAtOrAfterAPendingReadMakeItStale() {
        ReadStateOperationBuffer buffer = new ReadStateOperationBuffer();
        buffer.addMarkAsReadOperation("a@conf.example.test", "m1", 1400000000000005L);
        buffer.addMarkAsReadOperation("b@conf.example.test", "m2", 1400000000000005L);
        buffer.addMarkAsReadOperation("c@conf.example.test", "m3", 1400000000500000L);

        // a matches exactly, so it is stale. b's server time ends in .000004, one microsecond
        // before the pending read, so b stays. c's ".5" is a fraction of a second, 500000 µs,
        // which equals the pending time, so c is stale.
        buffer.clearStaleOperations(new ReadStateItems(Arrays.asList(
                new ReadStateItem("a@conf.example.test", "m1", "1400000000.000005", null, null),
                new ReadStateItem("b@conf.example.test", "m0", "1400000000.000004", null, null),
                new ReadStateItem("c@conf.example.test", "m3", "1400000000.5", null, null))));

        ReadStateOperation[] left = buffer.getCurrentReadOperations();
        assertEquals(1, left.length);
        assertEquals("b@conf.example.test", left[0].getBareJid());
    }
}
