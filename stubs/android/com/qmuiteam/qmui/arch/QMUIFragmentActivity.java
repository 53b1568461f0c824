// Stand-in for QMUI arch's QMUIFragmentActivity (com.qmuiteam:arch is not served).
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public abstract class QMUIFragmentActivity extends AppCompatActivity {

    /** The id of the container the fragments go into. */
    protected abstract int getContextViewId();

    /** Sets a FrameLayout with getContextViewId() as content; subclasses may set their own. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(getContextViewId());
        setContentView(container);
    }

    /** Pops the fragment back stack, or finishes when it is empty. */
    public void popBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    /** The topmost added, visible QMUIFragment gets the key first. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof QMUIFragment && f.isAdded() && f.isVisible()) {
                if (((QMUIFragment) f).onKeyDown(keyCode, event)) {
                    return true;
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
