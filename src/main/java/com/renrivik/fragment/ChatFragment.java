/*
 * Shows one chat host, identified by jid, as a swipeable set of pages under quick-return toolbars
 * with sliding tabs. onCreate injects dependencies and loads the host. onViewCreated finds the
 * views, and onActivityCreated wires the pager, tabs and page listener. onResume rebuilds the host
 * toolbar and its menu. Between onStart and onStop, a global layout listener hides the toolbars
 * when the visible window area shrinks on the chat tab. Mention auto-completer callbacks also hide
 * them and record a flag that the page listener reads.
 */
package com.renrivik.fragment;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.BindView;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.activities.ChatActivity;
import com.renrivik.controls.MentionAutoCompleter;
import com.renrivik.model.ChatHost;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.services.AppStateManager;
import com.renrivik.util.ViewUtils;
import com.renrivik.view.ChatHostToolbar;
import com.renrivik.view.QuickReturnToolbars;
import com.renrivik.view.message.ChatViewAdapter;

public class ChatFragment extends BaseChatFragment implements MentionAutoCompleter.MentionAutoCompleterListener {
  /**
   * This is the threshold for the ratio of visible frame height to display height; below it, the
   * layout listener hides the toolbars.
   */
  private static final float MAX_CONTENT_SIZE_PERCENTAGE_WITH_TABS = 0.90f;
  /**
   * The pager keeps up to four pages on each side of the current one alive instead of recreating
   * them on swipes.
   */
  private static final int MAX_OFFSCREEN_VIEW_PAGER_LIMIT = 4;

  private QuickReturnToolbars quickReturnContent;

  private ViewPager viewPager;
  private ChatViewAdapter adapter;

  @BindView(R.id.chat_host_toolbar) public ChatHostToolbar chatHostToolbar;

  /**
   * The mention callbacks set this flag, and onPageSelected reads it when page 0 is selected
   * again.
   */
  private boolean mentionAutoCompleterOnScreen;

  AppStateManager appStateManager;
  RepositoryManager repositoryManager;

  /**
   * This will be called when the page changes because the user swipes or changes the current fragment
   */
  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
      // A non-zero translation means the toolbars are moved away. On any page but the first they
      // are brought back and the keyboard is closed. Returning to page 0 while mentions are listed
      // hides them.
      if (position != 0 && quickReturnContent.getTranslationY() != 0) {
        hideKeyboard();
        quickReturnContent.animateVisible();
      } else if (position == 0 && mentionAutoCompleterOnScreen) {
        quickReturnContent.animateHidden();
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };

  private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      // Height of the visible display frame of the view's window
      Rect rect = new Rect();
      getView().getWindowVisibleDisplayFrame(rect);
      // For example, a visible frame of 1000 px on a 1920 px display gives 0.52, which is below
      // 0.90, so the toolbars hide when page 0 is current.
      float viewHeight = rect.bottom - rect.top;

      // Retrieve the screen size
      Point screenSize = new Point();
      getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);

      float relativeSize = viewHeight / screenSize.y;
      boolean viewBiggerThanScreenMaxPercentageValue = relativeSize < MAX_CONTENT_SIZE_PERCENTAGE_WITH_TABS;
      if (viewBiggerThanScreenMaxPercentageValue && isChatTabSelected()) {
        // The visible area is below 90% of the screen, so the quick return toolbars get hidden
        quickReturnContent.animateHidden();
      }
    }
  };

  public static ChatFragment newInstance(String jid) {
    ChatFragment fragment = new ChatFragment();

    Bundle args = new Bundle();
    // Because the jid goes into the arguments, it survives fragment recreation.
    args.putString("KEY_JID", jid);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection must happen before the next line, because until then repositoryManager is null.
    RenriVikApplication.getComponent(getContext()).inject(this);
    chatHost = repositoryManager.getChatHost(jid);
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.chat_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    viewPager = (ViewPager) view.findViewById(R.id.view_pager);
    quickReturnContent = (QuickReturnToolbars) view.findViewById(R.id.quickReturnContent);
    // This reassigns the field that the view binding also fills.
    chatHostToolbar = (ChatHostToolbar) view.findViewById(R.id.chat_host_toolbar);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The child fragment manager makes the pages nested fragments. Passing this registers the
    // fragment as the mention auto-completer listener.
    adapter = new ChatViewAdapter(getChildFragmentManager(), jid, chatHost, this);
    viewPager.setAdapter(adapter);
    viewPager.setOffscreenPageLimit(MAX_OFFSCREEN_VIEW_PAGER_LIMIT);
    quickReturnContent.getSlidingTabs().setViewPager(viewPager);
    quickReturnContent.getSlidingTabs().setOnPageChangeListener(pageChangeListener);
  }

  @Override
  public void onResume() {
    super.onResume();
    setupChatHostToolbar(chatHost);
  }

  private void setupChatHostToolbar(ChatHost chatHost) {
    chatHostToolbar.setChatHost(chatHost);

    Menu menu = chatHostToolbar.getMenu();
    // onResume runs on every return to the fragment, so the menu is cleared first to avoid
    // duplicate items.
    menu.clear();
    getActivity().getMenuInflater().inflate(getMenuId(), menu);
    setupMenuOptionsState(menu);

    chatHostToolbar.setOnMenuItemClickListener(menuClickListener);
    // Clicking the host toolbar clears the stored latest jid before navigating up. The cast
    // assumes the host activity is a ChatActivity.
    chatHostToolbar.setChatHostToolbarClickListener(() -> {
      appStateManager.clearLatestJid();
      ((ChatActivity) getActivity()).onUpButtonPressed();
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forward the result to the message list page
    MessageListFragment messageListFragment = adapter.getMessageListFragment();
    if (messageListFragment != null) {
      messageListFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // The listener is added here and removed in onStop, so it only reacts to layouts while the
    // fragment is started.
    getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
  }

  @Override
  public void onStop() {
    super.onStop();
    ViewUtils.removeOnGlobalLayoutListener(getView(), layoutListener);
  }

  public QuickReturnToolbars getQuickReturnContent() {
    return quickReturnContent;
  }

  private boolean isChatTabSelected() {
    // Page 0 is treated as the chat tab, and before onViewCreated this returns false.
    return viewPager != null && viewPager.getCurrentItem() == 0;
  }

  @Override
  protected boolean showsToolbar() {
    return false;
  }

  @Override
  protected boolean showsToolbarPresence() {
    return false;
  }

  @Override
  protected boolean showsNavigationIcon() {
    return false;
  }

  @Override
  public void onMentionAutoCompleterShown() {
    mentionAutoCompleterOnScreen = true;
    // Only showing the list hides the toolbars; hiding the list clears the flag but does not bring
    // them back.
    quickReturnContent.animateHidden();
  }

  @Override
  public void onMentionAutoCompleterHidden() {
    mentionAutoCompleterOnScreen = false;
  }

  @Override
  protected int getMenuId() {
    return R.menu.chat_search_invite;
  }

}
