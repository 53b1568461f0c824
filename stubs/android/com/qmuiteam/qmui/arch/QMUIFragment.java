// Stand-in for QMUI arch's QMUIFragment (com.qmuiteam:arch is not served by any registry).
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class QMUIFragment extends Fragment {

    /** Builds this fragment's view. */
    protected abstract View onCreateView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return onCreateView();
    }

    /** Goes back through the host QMUIFragmentActivity: pops this page or closes the screen. */
    public void popBackStack() {
        ((QMUIFragmentActivity) requireActivity()).popBackStack();
    }

    /** Called by the host activity first; return true to consume the key. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
