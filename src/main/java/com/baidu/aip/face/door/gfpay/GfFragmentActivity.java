package com.baidu.aip.face.door.gfpay;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.qmuiteam.qmui.arch.QMUIFragmentActivity;

/**
 * Base of the app's fragment screens. An intent made by GfFragmentActivityFactory names the
 * fragment to show, with the intent's extras as its arguments.
 */
public abstract class GfFragmentActivity extends QMUIFragmentActivity {
    static final String EXTRA_FRAGMENT = "EXTRA_FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fragmentName = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (savedInstanceState == null && fragmentName != null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), fragmentName);
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(getContextViewId(), fragment).commit();
        }
    }
}
