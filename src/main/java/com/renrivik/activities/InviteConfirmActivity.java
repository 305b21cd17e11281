/*
 * Confirmation screen for inviting users to a room: it reads the room name, room JID, invitee list
 * and a draft message from intent extras, shows each invitee as a chip followed by an "add more"
 * chip, and sends the invites through the XMPP service. The send button follows the connection,
 * enabled at start only if already connected and toggled by the connected and connection-lost
 * events. Every exit goes through finish(boolean), which returns the current message text with
 * RESULT_OK after a successful send and RESULT_CANCELED otherwise, so the caller can restore the
 * draft.
 */
package com.renrivik.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.search.UserSearchItem;
import com.renrivik.util.AvatarProvider;
import com.renrivik.view.InviteViewHolder;
import com.renrivik.xmpp.RenriVikXmppService;

import java.util.ArrayList;

import javax.inject.Inject;

public class InviteConfirmActivity extends BaseSignedInActivity {

  private static final String TAG = "InviteConfirmActivity";

  private static final String EXTRA_ROOM_NAME = "roomName";
  private static final String EXTRA_ROOM_JID = "roomJid";
  private static final String EXTRA_INVITES = "invites";
  /**
   * Public because the caller reads the returned draft message from the result intent under this
   * key.
   */
  public static final String EXTRA_SAVED_INVITE_MESSAGE = "SAVED_INVITE_MESSAGE";
  @BindView(R.id.send) Button sendButton;
  @BindView(R.id.invite_message) EditText inviteMessage;
  @Inject RenriVikXmppService xmpp;
  @Inject AvatarProvider avatarProvider;

  String roomName;
  ArrayList<UserSearchItem> invites;
  String roomJid;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    RenriVikApplication.getComponent(this).inject(this);
    setContentView(R.layout.invite_confirm_activity);
    ButterKnife.bind(this);
    roomName = getIntent().getStringExtra(EXTRA_ROOM_NAME);
    roomJid = getIntent().getStringExtra(EXTRA_ROOM_JID);
    // May be null when no invites were passed; the chip loop and sendInvites both guard against
    // it.
    invites = getIntent().getParcelableArrayListExtra(EXTRA_INVITES);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(roomName);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        sendInvites();
      }
    });

    sendButton.setEnabled(xmpp.isConnected());

    ViewGroup invitees = (ViewGroup) findViewById(R.id.invitees);
    if (invites != null) {
      int size = invites.size();
      // The count picks the plural form and also fills the number into the text; for 3 invites the
      // call is getQuantityString(send_n_invites, 3, 3).
      sendButton.setText(getResources().getQuantityString(R.plurals.send_n_invites, size, size));
      for (UserSearchItem user : invites) {
        InviteViewHolder holder = InviteViewHolder.from(this, user, avatarProvider, null, invitees);
        invitees.addView(holder.chip);
      }
    }

    // Added after the invitee chips, so it is always last, and it is added even when the invite
    // list is null.
    addAddMoreButton(invitees);

    String savedMessage = getIntent().getStringExtra(EXTRA_SAVED_INVITE_MESSAGE);
    if (savedMessage != null) {
      inviteMessage.setText(savedMessage);
    }
  }

  @Override public String getJid() {
    return null;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Up navigation returns a cancelled result that still carries the typed message.
    if (item.getItemId() == android.R.id.home) {
      finish(false);
      return true;
    }
    return false;
  }

  private void addAddMoreButton(ViewGroup invitees) {
    View chip = LayoutInflater.from(this).inflate(R.layout.invite_chip, invitees, false);
    ImageView avatarImageView = (ImageView) chip.findViewById(R.id.avatar);
    TextView nameView = (TextView) chip.findViewById(R.id.name);
    avatarImageView.setImageResource(R.drawable.add_more_invites_plus);
    nameView.setText(R.string.add_more);
    invitees.addView(chip);
    // Tapping it cancels back to the caller with the draft message, so the caller can pick more
    // users and reopen this screen.
    chip.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        finish(false);
      }
    });
  }

  /**
   * The argument selects the result code only; the message text is returned in both cases, and the
   * keyboard is hidden before the activity closes.
   */
  private void finish(boolean finish) {
    Intent intent = new Intent();
    intent.putExtra(EXTRA_SAVED_INVITE_MESSAGE, inviteMessage.getText().toString());
    setResult(finish ? RESULT_OK : RESULT_CANCELED, intent);
    hideKeyboard();
    finish();
  }

  private void sendInvites() {
    if (invites == null) {
      return;
    }
    // Collects the invitees' JIDs in list order into the array the XMPP call expects.
    String[] users = new String[invites.size()];
    for (int i = 0; i < invites.size(); i++) {
      users[i] = invites.get(i).getJid();
    }

    String body = inviteMessage.getText().toString();

    // A false result from the service keeps the screen open with a short error toast, so the user
    // can retry.
    if (xmpp.inviteUsersToRoom(roomJid, body, users)) {
      finish(true);
    } else {
      Toast.makeText(this, R.string.invite_error, Toast.LENGTH_SHORT).show();
    }
  }

  @Override public void onEventMainThread(FullyConnectedEvent event) {
    sendButton.setEnabled(true);
  }

  public void onEventMainThread(XMPPConnectionLostEvent event) {
    sendButton.setEnabled(false);
  }

  /**
   * Packs every value this screen reads in onCreate; inviteMessageText becomes the pre-filled
   * draft when it is not null.
   */
  public static Intent createIntent(
      Context context,
      String roomName,
      String roomJid,
      ArrayList<UserSearchItem> invites,
      String inviteMessageText
  ) {
    Intent intent = new Intent(context, InviteConfirmActivity.class);
    intent.putExtra(EXTRA_ROOM_NAME, roomName);
    intent.putExtra(EXTRA_ROOM_JID, roomJid);
    intent.putExtra(EXTRA_INVITES, invites);
    intent.putExtra(EXTRA_SAVED_INVITE_MESSAGE, inviteMessageText);
    return intent;
  }
}
