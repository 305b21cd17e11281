package com.renrivik.hipstor;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.renrivik.model.RenriVikMessage;
import com.renrivik.repositories.HipstorMessageRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The message store built by the raw SQL scripts: the chat log shows each message once, with the
 * text of its latest edit, on a new database and on one upgraded from an old version.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatLogStoreTest {

    private static final String ROOM = "1_room@conf.service.example";
    private static final String SENDER = "1_2@chat.service.example";
    private static final long T = 1500000000000000L;

    private static RenriVikMessage message(String mid, String body, long micros, String replacesMid) {
        return RenriVikMessage.newBuilder().messageId(mid).contextJid(ROOM).fromJid(SENDER)
                .rawBody(body).microsEpoch(micros).replacesMid(replacesMid).build();
    }

    private static void assertChatLogShowsEdits(HipstorMessageRepository repository) {
        repository.addItem(message("m1", "helo", T, null)).toBlocking().last();
        repository.addItem(message("m2", "hello", T + 1000, "m1")).toBlocking().last();
        // The same message again from history, under a new cache id, and a second message in one batch.
        List<RenriVikMessage> history = Arrays.asList(message("m1", "helo", T, null), message("m3", "bye", T + 2000, null));
        repository.addItems(history).toBlocking().last();
        repository.addItem(message("m4", "hello world", T + 3000, "m1")).toBlocking().last();

        List<RenriVikMessage> log = repository.observe(ROOM, 0).toBlocking().first();
        assertEquals(2, log.size());
        assertEquals("m1", log.get(0).messageId);
        assertEquals("hello world", log.get(0).messageBody);
        assertEquals("m4", log.get(0).latestEditMid);
        assertEquals("bye", repository.latestMessage(ROOM).toBlocking().first().messageBody);
        assertEquals("m1", repository.firstMid(ROOM).toBlocking().first());
    }

    @Test
    public void newDatabaseKeepsOneRowPerMessageWithItsLatestEdit() {
        RenriVikOpenHelper helper = new RenriVikOpenHelper(RuntimeEnvironment.getApplication(), null);
        assertChatLogShowsEdits(new HipstorMessageRepository(new Hipstor(helper)));
    }

    @Test
    public void upgradedDatabaseWorksTheSame() {
        RenriVikOpenHelper helper = new RenriVikOpenHelper(RuntimeEnvironment.getApplication(), null);
        SQLiteDatabase db = helper.getWritableDatabase();
        // An older database: no chat_log view and a messages table of fewer columns.
        db.execSQL("DROP VIEW chat_log");
        db.execSQL("DROP TABLE messages");
        db.execSQL("CREATE TABLE messages (id TEXT PRIMARY KEY, body TEXT)");
        helper.onUpgrade(db, 1, 10);
        assertChatLogShowsEdits(new HipstorMessageRepository(new Hipstor(helper)));
    }
}
