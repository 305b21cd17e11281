/*
 * Sets up a message list fragment before its parent class runs. On creation it builds the prefs,
 * registers for view-change events, reads the jid from the arguments, looks up shared service
 * instances, and then restores the jid from saved state. After the view is created, onViewChanged
 * binds the toolbar, the progress bar and the empty-state views, then calls initializeEmptyView.
 * Four repository callbacks are posted to the main looper before they reach the parent class.
 * FragmentBuilder_ creates instances with the jid stored as an argument.
 */
package com.renrivik.fragment;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renrivik.FeatureManager_;
import com.renrivik.RenriVikPrefs_;
import com.renrivik.R;
import com.renrivik.api.HttpApi_;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.render.ChatMessageRenderEngine_;
import com.renrivik.repositories.RepositoryManager_;
import com.renrivik.repositories.UserRepository_;
import com.renrivik.services.AccountFeatureManager_;
import com.renrivik.services.AppStateManager_;
import com.renrivik.services.ReadStateManager_;
import com.renrivik.view.ChatHostToolbar;
import com.renrivik.view.message.MessageTextView;
import com.renrivik.view.message.MessageViewFactoryImpl_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageListFragment_
    extends MessageListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Same key that injectFragmentArguments_ reads and FragmentBuilder_.jid writes.
     */
    public final static String JID_ARG = "KEY_JID";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so the posted callbacks below run on the UI thread whatever thread
     * calls them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The temporary swap sends the registration in init_ to this fragment's own notifier; the
        // old notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so every injected field is already set when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so callers must handle a
        // missing view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent tears down, so findViewById stops returning views from the
        // destroyed layout.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        _prefs = new RenriVikPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
		clipboard = (ClipboardManager) getActivity().getSystemService("clipboard");
		debugFeatures = FeatureManager_.getInstance_(getActivity());
		httpApi = HttpApi_.getInstance_(getActivity());
		messageViewFactory = MessageViewFactoryImpl_.getInstance_(getActivity());
		appState = AppStateManager_.getInstance_(getActivity());
		readStateManager = ReadStateManager_.getInstance_(getActivity());
		repoManager = RepositoryManager_.getInstance_(getActivity());
		renderEngine = ChatMessageRenderEngine_.getInstance_(getActivity());
		features = AccountFeatureManager_.getInstance_(getActivity());
		userRepository = UserRepository_.getInstance_(getActivity());
        // Runs after argument injection, so a saved jid overrides the argument; a saved bundle
        // without a "jid" entry sets jid to null.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent has set up the view, which triggers onViewChanged and its view
        // binding.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
		_toolbar = (ChatHostToolbar) hasViews.findViewById(R.id.message_list_fragment_toolbar);
		progressBar = (ProgressBar) hasViews.findViewById(R.id.progressBar);
		emptyMessageImage = (ImageView) hasViews.findViewById(R.id.emptyMessageImage);
		emptyMessage = (MessageTextView) hasViews.findViewById(R.id.emptyMessage);
		emptyMessageView = hasViews.findViewById(R.id.emptyMessageView);
        // Called only after all five fields are bound, so it can rely on them.
        initializeEmptyView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Leaves jid unchanged when the key is absent.
            if (args_.containsKey("KEY_JID")) {
                jid = args_.getString("KEY_JID");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Uses the key "jid", not "KEY_JID"; restoreSavedInstanceState_ reads this same key.
        bundle_.putString("jid", jid);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            jid = savedInstanceState.getString("jid");
        }
    }

    @Override
    public void onMessageUpdated(final int position,final com.renrivik.model.RenriVikMessage msg) {
        // The parent's handling is deferred to the main thread. The arguments are final so the
        // Runnable can capture them. Posts run in the order they were made, so updates keep their
        // sequence.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                MessageListFragment_.super.onMessageUpdated(position, msg);
            }
        });
    }

    @Override
    public void onMessageConfirmed(final int oldPosition,final int newPosition,final com.renrivik.model.RenriVikMessage message) {
        // Posted like onMessageUpdated, so a confirmation runs after any updates posted before it.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                MessageListFragment_.super.onMessageConfirmed(oldPosition, newPosition, message);
            }
        });
    }

    @Override
    public void onMessageRemoved(final int position) {
        // The removal runs later on the main thread, so the position is applied to the list as it
        // is at that moment.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                MessageListFragment_.super.onMessageRemoved(position);
            }
        });
    }

    @Override
    public void onMessageAddedToRepository(final int position,final com.renrivik.model.RenriVikMessage msg) {
        // Posted in the same queue as the other callbacks, so an add is handled after events
        // posted earlier.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                MessageListFragment_.super.onMessageAddedToRepository(position, msg);
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MessageListFragment>
    {


        @Override
        public MessageListFragment build() {
            // Builds the subclass, not MessageListFragment, so that onCreate performs the
            // injection above.
            MessageListFragment_ fragment_ = new MessageListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ jid(String jid) {
            // Returns this so calls can be chained before build.
            args.putString("KEY_JID", jid);
            return this;
        }
    }
    

}
