package com.baidu.aip.face.door.gfpay;

import android.content.Context;
import android.content.Intent;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.ralroto.door.R;

/**
 * The screen that shows one fragment, and the intents that open it.
 */
public class GfFragmentActivityFactory extends GfFragmentActivity {
    static final String EXTRA_URL = "EXTRA_URL";
    static final String EXTRA_TITLE = "EXTRA_TITLE";

    @Override
    protected int getContextViewId() {
        return R.id.gf_fragment_container;
    }

    public static Intent of(Context context, Class<? extends QMUIFragment> fragment) {
        return new Intent(context, GfFragmentActivityFactory.class)
                .putExtra(EXTRA_FRAGMENT, fragment.getName());
    }

    /**
     * The in-app web screen. openType (GfKeys OPEN_VIP, JUMPXIEYI, NONE) says what opens when it
     * closes.
     */
    public static Intent createWebExplorerIntent(Context context, String url, String title, String openType) {
        return of(context, GfWebExplorerFragment.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(GfKeys.EXTRA_OPEN_ACTIVITY, openType);
    }
}
