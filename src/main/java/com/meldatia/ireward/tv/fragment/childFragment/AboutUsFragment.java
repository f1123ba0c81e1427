/*
 * Shows a fixed layout and nothing else: no data is loaded and no listener is set.
 */
package com.meldatia.ireward.tv.fragment.childFragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldatia.ireward.tv.R;

/**
 * A text about the app.
 */
public class AboutUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_about_us, container, false);
    }
}
