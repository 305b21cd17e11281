/*
 * Keeps one process-wide FileUploader, built lazily from the application context so no activity is
 * held. getInstance_ swaps out the current OnViewChangedNotifier while init_ runs and restores it
 * afterwards. init_ fills the notification manager, application, HTTP API, app state and
 * repository manager fields, then calls afterInject once they are all set.
 */
package com.renrivik.api;

import android.app.NotificationManager;
import android.content.Context;

import com.renrivik.RenriVikApplication_;
import com.renrivik.repositories.RepositoryManager_;
import com.renrivik.services.AppStateManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FileUploader_
        extends FileUploader {

    private static FileUploader_ instance_;

    private Context context_;

    private FileUploader_(Context context) {
        context_ = context;
    }

    public static FileUploader_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clearing the notifier keeps any view injection started during init_ from registering
            // with a notifier that belongs to some view being built.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FileUploader_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        notificationManager = ((NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE));
        app = RenriVikApplication_.getInstance();
        api = HttpApi_.getInstance_(context_);
        appState = AppStateManager_.getInstance_(context_);
        repoManager = RepositoryManager_.getInstance_(context_);
        afterInject();
    }

}
