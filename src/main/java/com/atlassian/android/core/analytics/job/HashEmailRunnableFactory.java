/*
 * Builds runnables that produce an email hash and report it to one listener, reusing a stored hash
 * when one exists for the id. On a store miss, the runnable creates a hasher backed by the remote
 * instructions reader and hashes the email. It then stores a non-blank result under the id before
 * notifying the listener. The listener is shared by every runnable this factory creates, and the
 * runnable does no threading itself, so the caller decides where it runs.
 */
package com.atlassian.android.core.analytics.job;

import com.atlassian.android.core.analytics.HttpClient;
import com.atlassian.android.core.analytics.bcrypt.BcryptAnalyticsEmailHasher;
import com.atlassian.android.core.analytics.bcrypt.BcryptHashStore;
import com.atlassian.android.core.analytics.bcrypt.RemoteHashingInstructionsReader;
import com.atlassian.android.core.analytics.utils.StringUtils;
import com.atlassian.android.core.logging.Sawyer;

public class HashEmailRunnableFactory {

    public static final String TAG = "HashEmailRunnable";

    private final HashJobListener listener;

    public HashEmailRunnableFactory(HashJobListener listener) {
        this.listener = listener;
    }

    public Runnable getHashEmailRunnable(final String id,
                                         final String email,
                                         final BcryptHashStore hashStore,
                                         final HttpClient client) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // The store is keyed by id rather than by email, so a different email passed
                    // with the same id still gets the previously stored hash.
                    String hash = hashStore.getHash(id);
                    if (hash != null) {
                        listener.onHashComplete(hash);
                    } else {
                        // Try to get a hash from the BcryptAnalyticsEmailHasher if one doesn't exist in the store
                        BcryptAnalyticsEmailHasher bcryptAnalyticsEmailHasher = getBcryptAnalyticsEmailHasher(client);
                        hash = bcryptAnalyticsEmailHasher.hash(email);
                        if (StringUtils.isNotBlank(hash)) {
                            // Storing before notifying means a later run with this id skips
                            // hashing entirely.
                            hashStore.putHash(id, hash);
                            listener.onHashComplete(hash);
                        } else {
                            Sawyer.d(TAG, "Could not hash email, not sending eyeball event!");
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the store, the hasher or the listener is logged and
                    // swallowed, so the listener is simply never called for this run.
                    Sawyer.wtf(TAG, e, "Failed to hash!");
                }
            }
        };
    }

    /**
     * Protected so a subclass can supply a different hasher; a new one is built on every store
     * miss.
     */
    protected BcryptAnalyticsEmailHasher getBcryptAnalyticsEmailHasher(HttpClient client) {
        return new BcryptAnalyticsEmailHasher(new RemoteHashingInstructionsReader(client));
    }

    public interface HashJobListener {

        void onHashComplete(String hash);

    }
}
