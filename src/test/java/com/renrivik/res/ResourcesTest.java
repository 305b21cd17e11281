/*
 * Checks with Robolectric that the app's resources hold up in the shapes the code uses them. The
 * main theme must be an AppCompat theme with windowActionBar off, and its dialog theme must let an
 * AppCompatDialog build. Each chat menu must inflate with its related items together, and each
 * format string must accept and show the arguments its callers pass. Every test builds its own
 * themed context from the shared application context, so the tests share no other state.
 */
package com.renrivik.res;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.renrivik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The themes, chat menus and format strings in the form the code uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Robolectric's application context; tests wrap it in a ContextThemeWrapper wherever theme
     * attributes or AppCompat widgets must resolve.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void themesAreAppCompatWithoutWindowActionBar() {
        // Screens call setSupportActionBar with their own Toolbar, which AppCompat refuses under a window action bar.
        Context themed = new ContextThemeWrapper(app, R.style.RenrivikTheme);
        // Resolves the AppCompatTheme styleable against RenrivikTheme, so each value comes from
        // the theme's parent chain.
        TypedArray a = themed.obtainStyledAttributes(android.support.v7.appcompat.R.styleable.AppCompatTheme);
        // hasValue proves the theme defines the AppCompat attribute at all, which only a theme in
        // AppCompat's chain does; the default of true on the next line makes an unset value fail
        // as well.
        assertTrue(a.hasValue(android.support.v7.appcompat.R.styleable.AppCompatTheme_windowActionBar));
        assertFalse(a.getBoolean(android.support.v7.appcompat.R.styleable.AppCompatTheme_windowActionBar, true));
        // The TypedArray goes back to the pool here and must not be read after this call.
        a.recycle();

        // BaseDialogFragment's theme: AppCompat builds its decor from it (and throws on a non-AppCompat theme).
        AppCompatDialog dialog = new AppCompatDialog(themed, R.style.RenrivikTheme_Dialog);
        // The dialog is never shown; setContentView is enough to make it build its decor, so an
        // unsuitable theme throws here and fails the test.
        dialog.setContentView(new TextView(dialog.getContext()));
    }

    @Test
    public void chatMenusHoldTheItemsTheChatScreensSetUp() {
        Context themed = new ContextThemeWrapper(app, R.style.RenrivikTheme);
        // The invite-related checks run only for menus that contain chat_invite_people, so a menu
        // without it passes with chat_leave alone.
        for (int menuId : new int[]{R.menu.chat_room_menu, R.menu.chat_user_menu, R.menu.chat_search_invite}) {
            // PopupMenu needs an anchor view, and a bare View does because the popup is only
            // inflated, never shown.
            PopupMenu popup = new PopupMenu(themed, new View(themed));
            popup.inflate(menuId);
            Menu menu = popup.getMenu();
            // BaseChatFragment.setupMenuOptionsState: leave always, and with invite also topic, delete and archive.
            assertNotNull(menu.findItem(R.id.chat_leave));
            if (menu.findItem(R.id.chat_invite_people) != null) {
                assertNotNull(menu.findItem(R.id.chat_change_topic));
                assertNotNull(menu.findItem(R.id.chat_delete_room));
                assertNotNull(menu.findItem(R.id.chat_archive_room));
            }
        }
    }

    @Test
    public void formatStringsTakeTheArgumentsTheCodePasses() {
        Resources res = app.getResources();
        // Each row is a string id followed by the arguments passed with it, with sample values
        // that show up verbatim in the formatted text.
        Object[][] calls = {
                {R.string.unable_to_reconnect_trying_again, 5},
                {R.string.server_unexpected_error, "timeout"},
                {R.string.resource_x_doesnt_exist, "room", "Lobby"},
                {R.string.room_invite_notif, "Ann", "Lobby"},
                {R.string.room_invite_notif_title, "Lobby"},
                {R.string.topic_change_dialog_header, "Lobby"},
                {R.string.no_one_one_chat_header, "ANN"},
                {R.string.you_left, "Lobby"},
                {R.string.you_left_the_chat_with, "Ann"},
                {R.string.you_closed, "Ann"},
                {R.string.you_deleted, "Lobby"},
                {R.string.you_archived, "Lobby"},
                {R.string.file_size_error_message, 50},
                {R.string.waiting_to_share_x, "a.png"},
                {R.string.sharing_file_x, "a.png"},
                {R.string.sharing_x, "a.png"},
                {R.string.emote, "Ann", "waves"},
                {R.string.topic_change, "Ann", "News"},
                {R.string.topic_cleared, "Ann"},
                {R.string.guest_access_on, "Ann"},
                {R.string.guest_access_off, "Ann"},
                {R.string.other_notification, "Hi"},
                {R.string.n_of_n, 2, 9},
                {R.string.use_original, "Share", ".docx"},
                {R.string.use_converted, "Share", ".pdf"},
                {R.string.pref_stay_connected_summary, 3},
        };
        for (Object[] call : calls) {
            // For {R.string.emote, "Ann", "waves"}, length - 1 gives two slots and the copy from
            // index 1 fills them with "Ann" and "waves", dropping the id.
            Object[] args = new Object[call.length - 1];
            System.arraycopy(call, 1, args, 0, args.length);
            // String.format throws on a placeholder whose type does not fit (a %d given a String)
            // or that has no argument, but it ignores extra arguments silently, hence the contains
            // check below.
            String text = String.format(res.getString((Integer) call[0]), args);
            for (Object arg : args) {
                // Catches a string that drops an argument, such as one with a single %1$s given
                // two values; the failure message is the formatted text itself.
                assertTrue(text, text.contains(String.valueOf(arg)));
            }
        }
        // The first 3 picks the plural form and the second fills its placeholder, so the text must
        // contain "3".
        assertTrue(res.getQuantityString(R.plurals.send_n_invites, 3, 3).contains("3"));
    }
}
