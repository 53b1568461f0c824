package com.baidu.aip.face.door.gfpay;

import android.os.Bundle;
import android.view.View;

import com.qmuiteam.qmui.arch.QMUIFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the member pages: a page that uses EventBus is registered while its view lives.
 */
public abstract class BaseFragment extends QMUIFragment {

    public boolean useEventBus() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }
}
