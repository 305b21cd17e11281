/*
 * Hosts SettingsFragment inside a dialog: it inflates a container layout, places the settings
 * screen in it as a child fragment, takes the title from a string resource and hands activity
 * results down to its children.
 */
package com.renrivik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrivik.R;

import java.util.List;

public class SettingsDialogFragment extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Using replace rather than add removes any fragment already in the container, for example
        // one the child fragment manager restored.
        SettingsFragment fragment = SettingsFragment.newInstance();
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_dialog_fragment, fragment, SettingsFragment.class.getSimpleName())
                .commit();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.settings);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Necessary for child fragment to receive results from its external activity request
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        // Every child gets every result whatever the request code, and each child filters by its
        // own codes. SettingsFragment starts its ringtone picker through this parent, so its
        // result arrives here first.
        for (Fragment f : childFragments) {
            f.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
