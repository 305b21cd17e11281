/*
 * Shows one chat notification with a reply box and hands a typed reply off. onCreate reads the
 * notification and its id from the extras that createIntent writes, finishes at once when the
 * notification is missing, and names the chat from the repository or else from the notification
 * title. It then fills in the avatar, title and body. sendReply ignores blank input; otherwise it
 * starts NotificationRoutingService with the chat jid, sender, chat name, reply and notification
 * id, clears that notification and finishes.
 */
package com.renrivik.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivik.R;
import com.renrivik.RenriVikApplication;
import com.renrivik.model.ChatHost;
import com.renrivik.model.RenriVikNotification;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.services.NotificationRoutingService;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.util.AvatarProvider;

import javax.inject.Inject;

/**
 * Reply box opened from a chat notification's reply action before Android N (later versions
 * reply inline). It shows the notified message; the reply is handed to NotificationRoutingService,
 * which sends it and opens the chat.
 */
public class QuickReplyActivity extends AppCompatActivity {

    /**
     * Extra keys shared by createIntent and onCreate; renaming one on only one side loses that
     * value.
     */
    private static final String EXTRA_NOTIFICATION = "notification";
    private static final String EXTRA_NOTIFICATION_ID = "notificationId";

    @Inject AvatarProvider avatarProvider;
    @Inject RepositoryManager repositoryManager;
    @Inject RenriVikNotificationManager notificationManager;

    private RenriVikNotification notification;
    private int notificationId;
    private EditText messageInput;
    /**
     * Computed once in onCreate and reused in sendReply, so the service receives the same name the
     * screen showed.
     */
    private String chatName;

    public static Intent createIntent(Context context, RenriVikNotification notification, int notificationId) {
        Intent intent = new Intent(context, QuickReplyActivity.class);
        intent.putExtra(EXTRA_NOTIFICATION, notification);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the repository lookup below, because the injected fields are
        // null until then.
        RenriVikApplication.getComponent(this).inject(this);
        setContentView(R.layout.quick_reply_activity);

        notification = getIntent().getParcelableExtra(EXTRA_NOTIFICATION);
        // A missing id extra reads as 0, and that 0 is then passed to the service and to
        // clearNotification.
        notificationId = getIntent().getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        // Returning right after finish keeps every later line from reading the null notification.
        if (notification == null) {
            finish();
            return;
        }

        ChatHost chatHost = repositoryManager.getChatHost(notification.getContextJid());
        chatName = chatHost != null ? chatHost.name : notification.getTitle();

        avatarProvider.setAvatarOnImageView(notification.getContextJid(), (ImageView) findViewById(R.id.avatar));
        ((TextView) findViewById(R.id.title)).setText(chatName);
        ((TextView) findViewById(R.id.message)).setText(notification.getBody());
        messageInput = (EditText) findViewById(R.id.messageInput);
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
    }

    private void sendReply() {
        String reply = messageInput.getText().toString();
        // Whitespace-only input such as "  " trims to empty, so nothing is sent and the screen
        // stays open; non-blank text is sent untrimmed.
        if (TextUtils.isEmpty(reply.trim())) {
            return;
        }
        startService(NotificationRoutingService.createIntent(this, notification.getContextJid(),
                notification.getSenderId(), chatName, reply, notificationId));
        notificationManager.clearNotification(notificationId);
        finish();
    }
}
