/*
 * Creates a new instance on each getInstance_ call. It loads two strings and its repository and
 * application dependencies from the given context, then calls afterInject.
 */
package com.renrivik.view;

import android.content.Context;
import android.content.res.Resources;

import com.renrivik.RenriVikApplication_;
import com.renrivik.R;
import com.renrivik.repositories.RoomRegistry_;
import com.renrivik.repositories.UserRepository_;

public final class UndoRemoveChatHostSnackBar_
    extends UndoRemoveChatHostSnackBar
{

    private Context context_;

    private UndoRemoveChatHostSnackBar_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Nothing is cached, so each call returns a separate instance.
     */
    public static UndoRemoveChatHostSnackBar_ getInstance_(Context context) {
        return new UndoRemoveChatHostSnackBar_(context);
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        _youLeftString = resources_.getString(R.string.you_left);
        _youClosedString = resources_.getString(R.string.you_closed);
        app = RenriVikApplication_.getInstance();
        roomRegistry = RoomRegistry_.getInstance_(context_);
        userRepository = UserRepository_.getInstance_(context_);
        afterInject();
    }

    /**
     * Replaces the context and repeats the whole init_, so the strings and dependencies reload and
     * afterInject runs again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
