/*
 * ButterKnife binding that fills QDEmptyViewFragment's public mTopBar and mEmptyView fields by
 * looking up their ids. Lookup uses findRequiredViewAsType, which throws if a view is missing or
 * of the wrong type. unbind nulls both fields and may be called only once.
 */
package com.baidu.aip.face.door.gfpay;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralroto.door.R;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class QDEmptyViewFragment_ViewBinding implements Unbinder {
    private QDEmptyViewFragment target;

    public QDEmptyViewFragment_ViewBinding(QDEmptyViewFragment target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public QDEmptyViewFragment_ViewBinding(QDEmptyViewFragment target, View source) {
        this.target = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", QMUIEmptyView.class);
    }

    @Override
    public void unbind() {
        QDEmptyViewFragment target = this.target;
        // A second unbind throws, since the target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBar = null;
        target.mEmptyView = null;
    }
}
