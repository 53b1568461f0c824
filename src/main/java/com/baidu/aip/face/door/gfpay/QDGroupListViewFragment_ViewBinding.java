/*
 * ButterKnife binding that fills QDGroupListViewFragment's mTopBar and mGroupListView from a root
 * view given by the caller. It uses findRequiredViewAsType, which throws if either view is missing
 * or has the wrong type. unbind clears both fields and throws when called a second time.
 */
package com.baidu.aip.face.door.gfpay;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralroto.door.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class QDGroupListViewFragment_ViewBinding implements Unbinder {
    private QDGroupListViewFragment target;

    /**
     * The source view must already contain R.id.topbar and R.id.groupListView.
     */
    public QDGroupListViewFragment_ViewBinding(QDGroupListViewFragment target, View source) {
        this.target = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
    }

    @Override
    public void unbind() {
        QDGroupListViewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBar = null;
        target.mGroupListView = null;
    }
}
