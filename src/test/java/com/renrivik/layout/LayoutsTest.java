/*
 * Inflates each layout in a table with a themed inflater and checks that every listed id resolves
 * to a view of the listed type. A single test walks the table and hands each entry to check, which
 * inflates the layout, using isMerge to choose how to inflate and typeOf to resolve type names.
 * FragmentStandIn replaces each fragment tag with a plain frame that keeps its id. Failures are
 * gathered into one list and asserted together at the end, so one run reports every broken layout
 * instead of stopping at the first. A second test repeats the check for the home screen under the
 * tablet qualifier.
 */
package com.renrivik.layout;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renrivik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Every layout the code inflates, sets or binds: it inflates on an AppCompat theme and holds each view the code looks up,
 * of the type the code casts it to. "." is the root; a bare type is from android.widget, android.view or android.webkit.
 * A layout with a {@code <fragment>} gets a stand-in view in its place, so the check covers the layout, not the fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Each entry is a layout resource name and a space-separated list of id:type pairs. An empty
     * list means only inflation is checked. The id "." stands for the inflated root, and a type
     * with a dot is a full class name, while a bare one is looked up in android.widget,
     * android.view and android.webkit. Pairs are checked one at a time, so an id may be listed
     * twice with different types and must pass both; for example, list_header requires text to be
     * a TextView and also a View.
     */
    private static final String[][] LAYOUTS = {
            {"about", "toolbar:android.support.v7.widget.Toolbar webview:WebView"},
            {"aid_upgrade_cell", "aid_go_now_button:Button"},
            {"av_player", "audio_content:RelativeLayout video_player:TextureView audio_artwork:ImageView "
                    + "viewer_progress:View media_content:View "
                    + "viewer_toolbar:android.support.v7.widget.Toolbar"},
            {"base_message_view_children", "messageTextView:com.renrivik.view.message.MessageTextView fail_button:ImageButton "
                    + "edited:View"},
            {"card_reveal_view", ""},
            {"card_description_view", "description:com.renrivik.view.message.MessageTextView image_content:ImageView "
                    + "card_revealer:com.renrivik.view.message.CardRevealerView"},
            {"card_header_view", "title:TextView subtext:TextView card_header_icon:ImageView "
                    + "card_header_container:View arrow_view:ImageView card_text_container:View"},
            {"chat_cell", "name:TextView icon:ImageView subtext:TextView presence_icon:ImageView "
                    + "unread_count_text:TextView"},
            {"chat_fragment", "view_pager:android.support.v4.view.ViewPager "
                    + "quickReturnContent:com.renrivik.view.QuickReturnToolbars "
                    + "chat_host_toolbar:com.renrivik.view.ChatHostToolbar"},
            {"chat_input_widget", "sendButton:Button messageInput:EditText "
                    + "fileAttachment:com.renrivik.view.FileAttachmentPreview read_only_layout:LinearLayout "
                    + "read_only_textview:TextView "
                    + "camera_preview:com.renrivik.view.message.MessageAttachmentCameraPreview "
                    + "image_picker_view:com.renrivik.view.ImagePickerView input_layout:RelativeLayout"},
            {"chat_selection_dialog", "toolbar:android.support.v7.widget.Toolbar search_footer:RelativeLayout "
                    + "share_dialog_fragment:View"},
            {"code_fragment", "toolbar:android.support.v7.widget.Toolbar code_view:WebView"},
            {"connection_settings_dialog", "connectionServerType:RadioGroup connectionServerTypeRenrivik:RadioButton "
                    + "connectionServerTypeCustom:RadioButton customServer:EditText "
                    + "requireCertValidation:CheckBox"},
            {"connection_state_layout", "message:TextView action_button:Button"},
            {"create_room_fragment", "toolbar:android.support.v7.widget.Toolbar name:EditText topic:EditText "
                    + "privacy_group:RadioGroup name_layout:android.support.design.widget.TextInputLayout "
                    + "topic_layout:android.support.design.widget.TextInputLayout create:View "
                    + "privacy_private:View privacy_private_desc:View privacy_public:View "
                    + "privacy_public_desc:View"},
            {"current_chats", "fab_layout:com.renrivik.view.FABLayout "
                    + "fab_main:android.support.design.widget.FloatingActionButton fab_overlay:View"},
            {"delete_chip", ".:ViewGroup delete_name:TextView delete_mention:TextView delete_avatar:ImageView "
                    + "delete_x:View"},
            {"drawer_custom_row", "listText:TextView listIcon:ImageView"},
            {"edit_message_dialog", "edit_messagedialog_editbox:EditText"},
            {"edit_message_header", "icon:ImageView name:TextView time:TextView"},
            {"email_saml_layout", "emailEditText:EditText "
                    + "username_text_input_layout:android.support.design.widget.TextInputLayout "
                    + "login_navigator_view:com.renrivik.view.LoginNavigatorView "
                    + "signed_out_sign_up_textview:TextView email_toolbar:android.support.v7.widget.Toolbar"},
            {"emoticon_list_grid_view", "emoticon_list:GridView"},
            {"emoticon_list_row", "emoticon_preview:ImageView name:TextView"},
            {"file_attachment_preview", "upload_file_button:ImageView file_copy_progress:ProgressBar"},
            {"file_preview_custom_row", "thumbnail:ImageView checked:ImageView"},
            {"files_list_layout", "toolbar:android.support.v7.widget.Toolbar listViewProgressBar:ProgressBar "
                    + "filesView:com.renrivik.controls.FilesList noFilesView:View"},
            {"flag", ".:ViewGroup linearlayout_flag:ViewGroup linearlayout_flag_top:ViewGroup "
                    + "textview_flag_title:TextView textview_flag_body:TextView "
                    + "imageview_flag_icon:ImageView ll_flag_button_holder:LinearLayout "
                    + "imageview_flag_close:ImageView button_flag_action_positive:Button "
                    + "button_flag_action_negative:Button view_flag_shadow:View"},
            {"fragment_navigation_drawer", "userName:TextView userEmail:TextView userImage:ImageView userMentionName:TextView "
                    + "containerDrawerImage:RelativeLayout userTitle:TextView "
                    + "drawerList:android.support.v7.widget.RecyclerView"},
            {"fragment_search_history", "webview:WebView"},
            {"home_activity", "scrim:View drawer_layout:android.support.v4.widget.DrawerLayout "
                    + "connection_state_view:com.renrivik.view.ConnectionStateView "
                    + "home_toolbar:android.support.v7.widget.Toolbar fragment_navigation_drawer:View "
                    + "openChatsFragment:View"},
            {"image_picker_layout", "image_preview_recycleview:android.support.v7.widget.RecyclerView "
                    + "fab_button_attach_image:android.support.design.widget.FloatingActionButton "
                    + "no_files_textview:TextView"},
            {"image_preview", "imagePreviewView:ImageView no_file_preview:TextView attachmentImage:ImageView"},
            {"image_viewer", "viewer_progress:RelativeLayout "
                    + "image_viewer:it.sephiroth.android.library.imagezoom.ImageViewTouch "
                    + "viewer_toolbar:android.support.v7.widget.Toolbar"},
            {"invite_chip", ".:ViewGroup avatar:ImageView name:TextView"},
            {"invite_confirm_activity", "toolbar:android.support.v7.widget.Toolbar invitees:ViewGroup send:Button "
                    + "invite_message:EditText"},
            {"invite_users_activity", "toolbar:android.support.v7.widget.Toolbar invitees:ViewGroup etSearch:EditText "
                    + "rvSearchSource:com.renrivik.view.QuickReturnRecycleView send:Button"},
            {"labeled_fab", "fab_label:TextView fab_button:android.support.design.widget.FloatingActionButton"},
            {"links_list_layout", "toolbar:android.support.v7.widget.Toolbar listViewProgressBar:ProgressBar "
                    + "linksView:com.renrivik.controls.LinksList noLinksView:View"},
            {"list_header", "text:TextView text:View"},
            {"loading_row", ".:FrameLayout"},
            {"login", "login_view:com.renrivik.view.LoginView "
                    + "login_navigator_view:com.renrivik.view.LoginNavigatorView "
                    + "login_toolbar:android.support.v7.widget.Toolbar"},
            {"login_aid", "webView:com.atlassian.id.android.ui.AIDWebView progressBar:ProgressBar "
                    + "webview_error:RelativeLayout aid_webview_error_text:TextView"},
            {"login_chooser", "logo:ImageView header_subtext:TextView blue_header:RelativeLayout "
                    + "radio_group:RadioGroup radio_cloud:RadioButton radio_server:RadioButton "
                    + "add_account_subtext_textview:TextView cloud_subtext:TextView server_subtext:TextView "
                    + "cloud_subtext_link:TextView"},
            {"login_navigator", "right_button:Button left_button:Button"},
            {"login_webview", "webview_holder:com.renrivik.view.login.AIDWebViewWrapper "
                    + "webview_app_bar:android.support.v7.widget.Toolbar "
                    + "saml_login_verification:FrameLayout"},
            {"mention_list", "mention_list:ListView"},
            {"message_attachment_camera_preview", "camera_surface:com.renrivik.view.CroppedCameraPreview capture_button:ImageView "
                    + "camera_switch:ImageView camera_expand_collapse:ImageView"},
            {"message_attachment_preview", "headerView:com.renrivik.view.message.HeaderMessageView "
                    + "revealer:com.renrivik.view.message.RevealView image:ImageView "
                    + "video:com.renrivik.view.TextureViewVideoPlayer "
                    + "message:com.renrivik.view.message.CoreMessageView "
                    + "showMoreLessView:com.renrivik.view.message.ShowMoreLessView "
                    + "attachmentInfoView:com.renrivik.view.message.MessageAttachmentInfoView "
                    + "icon:ImageView dateDivider:com.renrivik.view.message.DateHeaderView"},
            {"message_attachment_view", "headerView:com.renrivik.view.message.HeaderMessageView "
                    + "attachmentInfoView:com.renrivik.view.message.MessageAttachmentInfoView "
                    + "message:com.renrivik.view.message.CoreMessageView icon:ImageView "
                    + "dateDivider:com.renrivik.view.message.DateHeaderView "
                    + "showMoreLessView:com.renrivik.view.message.ShowMoreLessView"},
            {"message_code_view", "headerView:com.renrivik.view.message.HeaderMessageView "
                    + "message:com.renrivik.view.message.CoreMessageView icon:ImageView "
                    + "dateDivider:com.renrivik.view.message.DateHeaderView code_container_more:View"},
            {"message_header_view", "senderTextView:TextView timeView:TextView dotLabel:TextView editedLabel:TextView"},
            {"message_link_children", "headerView:com.renrivik.view.message.HeaderMessageView "
                    + "message:com.renrivik.view.message.CoreMessageView icon:ImageView "
                    + "dateDivider:com.renrivik.view.message.DateHeaderView linkInfo:TextView "
                    + "linkImage:ImageView showMoreLessView:com.renrivik.view.message.ShowMoreLessView"},
            {"message_list_header_view", "message_list_header_text:TextView message_list_header_progress:ProgressBar"},
            {"message_list_view", "list:com.renrivik.view.QuickReturnRecycleView "
                    + "inputWidget:com.renrivik.view.ChatInputWidget content:ViewGroup "
                    + "emptyMessageView:View emptyMessage:com.renrivik.view.message.MessageTextView "
                    + "emptyMessageImage:ImageView progressBar:ProgressBar coordinator:View"},
            {"message_system_view", "message:com.renrivik.view.message.CoreMessageView icon:ImageView "
                    + "showMoreLessView:com.renrivik.view.message.ShowMoreLessView "
                    + "left_stroke_layout:com.renrivik.view.LeftStrokeRelativeLayout "
                    + "card_header:com.renrivik.view.message.CardHeaderView "
                    + "card_description:com.renrivik.view.message.CardDescriptionView "
                    + "dateDivider:com.renrivik.view.message.DateHeaderView "
                    + "headerView:com.renrivik.view.message.HeaderMessageView"},
            {"message_twitter_children", "headerView:com.renrivik.view.message.HeaderMessageView "
                    + "message:com.renrivik.view.message.CoreMessageView "
                    + "showMoreLessView:com.renrivik.view.message.ShowMoreLessView profileImage:ImageView "
                    + "tweet:TextView icon:ImageView dateDivider:com.renrivik.view.message.DateHeaderView"},
            {"message_video_children", "icon:ImageView headerView:com.renrivik.view.message.HeaderMessageView "
                    + "message:com.renrivik.view.message.CoreMessageView "
                    + "dateDivider:com.renrivik.view.message.DateHeaderView content:TextView "
                    + "thumbnail:ImageView showMoreLessView:com.renrivik.view.message.ShowMoreLessView"},
            {"notification_message", "notification_message:com.renrivik.view.message.MessageTextView"},
            {"pdf_viewer", "pdf_thumbnail_bar:com.pspdfkit.ui.PSPDFThumbnailBar pdf_page_overlay:TextView "
                    + "pdf_reader:View viewer_toolbar:android.support.v7.widget.Toolbar"},
            {"quick_reply_activity", "avatar:ImageView title:TextView message:TextView messageInput:EditText "
                    + "sendButton:View"},
            {"pspdf__pdf_activity", ""},
            {"quick_return_toolbars", "sliding_tabs:com.renrivik.view.SlidingTabLayout "
                    + "sliding_tabs:com.renrivik.view.SlidingTabLayout"},
            {"regular_message", "icon:ImageView headerView:com.renrivik.view.message.HeaderMessageView "
                    + "message:com.renrivik.view.message.CoreMessageView "
                    + "dateDivider:com.renrivik.view.message.DateHeaderView "
                    + "showMoreLessView:com.renrivik.view.message.ShowMoreLessView"},
            {"renrivik_search_view", "spinner:ProgressBar etSearch:EditText btnCancel:ImageView "
                    + "rvSearchSource:com.renrivik.view.QuickReturnRecycleView "
                    + "emptyStateSearchView:com.renrivik.view.message.MessageTextView"},
            {"reveal_view_children", "revealButton:com.renrivik.view.ToggleArrowButton text:TextView"},
            {"room_info", "mainList:ListView"},
            {"room_info_fragment", "toolbar:android.support.v7.widget.Toolbar "
                    + "roomInfoView:com.renrivik.controls.RoomInfoView"},
            {"room_topic_view", ".:com.renrivik.view.message.MessageTextView"},
            {"search_custom_row", "name:TextView subtext:TextView icon:ImageView search_cell_layout:RelativeLayout "
                    + "presence_icon:ImageView checked:ImageView"},
            {"search_history_activity", "toolbar:android.support.v7.widget.Toolbar etSearch:EditText btnCancel:ImageView "
                    + "spinner:ProgressBar content:View"},
            {"server_domain_entry", "server_domain_view:com.renrivik.view.login.ServerDomainView "
                    + "login_navigator_view:com.renrivik.view.LoginNavigatorView "
                    + "webview_app_bar:android.support.v7.widget.Toolbar"},
            {"server_domain_view", "server_domain:EditText requireCertValidation:CheckBox "
                    + "require_cert_validation_text:TextView"},
            {"server_login", "username_text_input_layout:android.support.design.widget.TextInputLayout "
                    + "password_text_input_layout:android.support.design.widget.TextInputLayout "
                    + "server_text_input_layout:android.support.design.widget.TextInputLayout "
                    + "signed_out_username_editText:EditText signed_out_password_editText:EditText "
                    + "signed_out_server_editText:EditText requireCertValidation:CheckBox "
                    + "remember_password:CheckBox remember_password_text:TextView "
                    + "require_cert_validation_text:TextView"},
            {"set_topic_dialog", "set_topic_edittext:EditText"},
            {"settings_dialog_fragment", "toolbar:android.support.v7.widget.Toolbar settings_dialog_fragment:View"},
            {"settings_layout", "toolbar:android.support.v7.widget.Toolbar settings_fragment:View"},
            {"shared_chat_item_row", "linkTextView:TextView userTextView:TextView dateTextView:TextView"},
            {"show_more_less_view", "arrow_view:ImageView show_more_less_label:TextView message_long_divider:View "
                    + "show_more_less_container:View"},
            {"signed_out", "login_chooser_view:com.renrivik.view.LoginChooserView "
                    + "login_navigator_view:com.renrivik.view.LoginNavigatorView "
                    + "signed_out_toolbar:android.support.v7.widget.Toolbar"},
            {"signing_in", "signed_out_signing_in_layout:LinearLayout signed_out_signing_in_text:TextView"},
            {"small_avatar", ".:ImageView"},
            {"user_info", "titleLayout:LinearLayout titleTextView:com.renrivik.view.message.MessageTextView "
                    + "timeTextView:TextView photoImageView:ImageView userNameText:TextView "
                    + "mentionText:TextView emailTextView:TextView availabilityTextView:TextView"},
            {"user_info_dialog", "name:TextView title:TextView timeZone:TextView icon:ImageView "
                    + "presence_icon:ImageView"},
            {"user_info_fragment", "userInfoView:com.renrivik.controls.UserInfoView"},
    };

    /**
     * Every layout is checked even after one fails, so the report lists all of them.
     */
    @Test
    public void everyLayoutInflatesWithTheViewsItsCodeBinds() {
        List<String> failures = new ArrayList<>();
        for (String[] layout : LAYOUTS) {
            check(layout[0], layout[1], failures);
        }
        // The message starts with the failure count and puts each failure on its own line.
        assertTrue(failures.size() + " layout(s) failed:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /**
     * The sw600dp qualifier makes resource lookup pick tablet variants, so this home_activity is
     * the one with the right-hand pane views.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletHomeHasTheSecondPane() {
        List<String> failures = new ArrayList<>();
        // Only the views specific to this test are listed; the table's phone entry does not name
        // right_content or elevation_hack.
        check("home_activity", "drawer_layout:android.support.v4.widget.DrawerLayout openChatsFragment:View "
                + "right_content:ViewGroup elevation_hack:View", failures);
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    private static void check(String name, String views, List<String> failures) {
        // The AppCompat theme supplies the theme attributes that the support and design widgets
        // read while inflating.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light_NoActionBar);
        // The factory is set on a cloned inflater rather than on the one LayoutInflater.from
        // returns for the context.
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        inflater.setFactory2(new FragmentStandIn());
        View root;
        try {
            // The layout id is found by reflection on the R.layout field of that name, so a
            // misspelt or removed name ends up as the no such layout failure.
            int layout = R.layout.class.getField(name).getInt(null);
            // A merge layout has no root of its own and can only be inflated into a parent with
            // attachToRoot set, so its children go into a new FrameLayout, which then serves as
            // the root and the meaning of "."
            if (isMerge(context, layout)) {
                root = new FrameLayout(context);
                inflater.inflate(layout, (FrameLayout) root, true);
            } else {
                // Other layouts get a FrameLayout parent only for their layout params and are not
                // attached, so the root is the layout's own top view.
                root = inflater.inflate(layout, new FrameLayout(context), false);
            }
        } catch (NoSuchFieldException e) {
            failures.add(name + ": no such layout");
            return;
        } catch (Exception | LinkageError e) {
            Throwable cause = e;
            while (cause.getCause() != null) cause = cause.getCause();
            failures.add(name + ": does not inflate: " + cause);
            return;
        }
        // An empty list must return here: split would give one empty pair, and indexOf(':') of -1
        // would make substring throw.
        if (views.isEmpty()) return;
        for (String pair : views.split(" ")) {
            // Only the first colon splits a pair; for example, "fail_button:ImageButton" gives the
            // id fail_button and the type ImageButton.
            String id = pair.substring(0, pair.indexOf(':'));
            String type = pair.substring(pair.indexOf(':') + 1);
            View view;
            try {
                // findViewById searches the whole tree, the root included; an id name missing from
                // R.id throws a ReflectiveOperationException and is reported as no id without
                // checking its type.
                view = ".".equals(id) ? root : root.findViewById(R.id.class.getField(id).getInt(null));
            } catch (ReflectiveOperationException e) {
                failures.add(name + ": no id " + id);
                continue;
            }
            Class<?> expected = typeOf(type);
            // The checks run in order: a missing view first, then a type name that resolves to no
            // class, then the instance test. Because isInstance is used, a subclass passes, so any
            // Toolbar satisfies View.
            if (view == null) {
                failures.add(name + ": no view " + id);
            } else if (expected == null) {
                failures.add(name + ": no class " + type);
            } else if (!expected.isInstance(view)) {
                failures.add(name + ": " + id + " is a " + view.getClass().getName() + ", not a " + type);
            }
        }
    }

    private static boolean isMerge(Context context, int layout) throws Exception {
        // try-with-resources closes the resource parser after the first tag is read.
        try (XmlResourceParser parser = context.getResources().getLayout(layout)) {
            // Skips the document start and any other events until the first start tag, which is
            // the layout's root element.
            while (parser.next() != XmlPullParser.START_TAG) { }
            return "merge".equals(parser.getName());
        }
    }

    private static Class<?> typeOf(String type) {
        // A bare name tries three package prefixes in order and the first class that loads wins.
        // For example, WebView fails under android.widget and android.view and loads as
        // android.webkit.WebView. A name with a dot gets one try with no prefix.
        String[] packages = type.contains(".") ? new String[] {""} : new String[] {"android.widget.", "android.view.", "android.webkit."};
        for (String pkg : packages) {
            try {
                return Class.forName(pkg + type);
            } catch (ClassNotFoundException ignored) {
            }
        }
        // Null here makes check report no class for the type.
        return null;
    }

    /** Puts a FrameLayout with the fragment's id where a layout declares a {@code <fragment>}. */
    private static class FragmentStandIn implements LayoutInflater.Factory2 {
        @Override
        public View onCreateView(View parent, String name, @NonNull Context context, @NonNull AttributeSet attrs) {
            // The parent is not needed, so the four-argument form hands over to the three-argument
            // one.
            return onCreateView(name, context, attrs);
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            // Returning null for any other tag lets the inflater create that view as usual.
            if (!"fragment".equals(name)) return null;
            // Passing attrs lets the frame read the tag's attributes, such as its layout size, as
            // any inflated view would.
            FrameLayout standIn = new FrameLayout(context, attrs);
            // Copying the android:id, or NO_ID when the tag has none, lets entries such as
            // share_dialog_fragment:View find the frame where the fragment would be.
            standIn.setId(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", View.NO_ID));
            return standIn;
        }
    }
}
