/*
 * List adapter that always shows one non-selectable row holding a button. Pressing the button
 * posts a LogoutRequestedEvent carrying the current OAuth token.
 */
package com.renrivik.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.renrivik.R;
import com.renrivik.events.LogoutRequestedEvent;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.DebugLog;

/**
 * AIDUpgradeAdapter shows the recommendation (and button) to upgrade the user's account
 */
public class AIDUpgradeAdapter extends BaseAdapter {
    private static final String TAG = AIDUpgradeAdapter.class.getSimpleName();
    /**
     * Returned by getItemId for every position.
     */
    private final long _id;

    private AuthenticationManager authManager;

    public AIDUpgradeAdapter(final long id, AuthenticationManager authManager) {
        _id = id;
        this.authManager = authManager;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are never selectable, so the only interaction is the button inside the row.
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = view;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            try {
                // Inflated with no parent, and any inflation failure is rethrown unchecked after
                // logging.
                row = inflater.inflate(R.layout.aid_upgrade_cell, null);
            } catch (Exception ex) {
                DebugLog.e(TAG, "Could not inflate chat cell", ex);
                throw new RuntimeException(ex);
            }
        }

        Button goNow = (Button) row.findViewById(R.id.aid_go_now_button);
        // The listener is set again on each getView call, so a recycled row still gets a working
        // button.
        goNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read when the button is clicked, not when the row is built.
                new LogoutRequestedEvent(authManager.getOAuthToken()).post();
            }
        });

        return row;
    }

    @Override
    public long getItemId(int i) {
        return _id;
    }

    @Override
    public int getCount() {
        // The count is fixed at one whatever the position arguments.
        return 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }
}
