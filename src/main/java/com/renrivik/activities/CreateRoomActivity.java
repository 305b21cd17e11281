package com.renrivik.activities;

import android.support.v4.app.Fragment;

import com.renrivik.fragment.CreateRoomFragment;

/**
 * Phone screen for creating a room; tablets show CreateRoomFragment as a dialog instead. The
 * fragment opens the new room and closes this screen.
 */
public class CreateRoomActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        return CreateRoomFragment.newInstance();
    }

    @Override
    public String getJid() {
        return null;
    }
}
