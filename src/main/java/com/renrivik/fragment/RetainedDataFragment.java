package com.renrivik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment intended to be added to an Activity to retain data
 * even during configurations changes. Just add it in, put your data and go.
 */
public class RetainedDataFragment extends Fragment {

    /**
     * setRetainInstance keeps this map across configuration changes but not across process death.
     * HashMap accepts null keys and values, so getData returns null both for a missing key and for
     * a stored null.
     */
    private Map<String, Object> dataStorage = new HashMap<String, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void putData(String key, Object data) {
        dataStorage.put(key, data);
    }

    public Object getData(String key) {
        return dataStorage.get(key);
    }

    public void clearData(String key) {
        dataStorage.remove(key);
    }
}
