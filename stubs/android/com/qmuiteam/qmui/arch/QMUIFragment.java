// Stand-in for QMUI arch's QMUIFragment (com.qmuiteam:arch is not served by any registry).
package com.qmuiteam.qmui.arch;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class QMUIFragment extends Fragment {

    /** Builds this fragment's view. */
    protected abstract View onCreateView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return onCreateView();
    }

    /**
     * Goes back: through the host's popBackStack when it is a QMUIFragmentActivity, else pops
     * this fragment's manager, or finishes the host when that has nothing to pop.
     */
    public void popBackStack() {
        Activity host = getActivity();
        if (host instanceof QMUIFragmentActivity) {
            ((QMUIFragmentActivity) host).popBackStack();
        } else if (host != null) {
            FragmentManager fm = getParentFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                host.finish();
            }
        }
    }

    /** Called by the host activity first; return true to consume the key. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
