/*
 * Supplies a support-library Fragment whose only content is the page_layout_empty layout, inflated
 * with no parent so that the fragment manager attaches it to the container itself, for pages that
 * have nothing to show.
 */
package net.soltebex.android.layout.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.soltebex.android.diaapplayouts.R;

/**
 * A Fragment which just shows an empty layout with nothing.
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class EmptyFragmentV4 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater poInflater, ViewGroup poContainer, Bundle savedInstanceState) {
        return (poInflater.inflate(R.layout.page_layout_empty, null));
    }

}
