/*
 * Activity that shows a QMUI empty view with one button leading to the member info screen.
 * onCreate sets the layout, binds the views with ButterKnife, then sets up the top bar and the
 * empty view, in that order. The button starts the screen built by GfFragmentActivityFactory for
 * QDGroupListViewFragment and closes this one; the top bar's close button simply closes it.
 */
package com.baidu.aip.face.door.gfpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralroto.door.R;
import com.qmuiteam.qmui.arch.QMUIFragmentActivity;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class QDEmptyViewFragment extends QMUIFragmentActivity {
    @BindView(R.id.topbar)
    public QMUITopBarLayout mTopBar;
    @BindView(R.id.emptyView)
    public QMUIEmptyView mEmptyView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_fragment_emptyview);
        // Must run after setContentView and before initTopBar, because mTopBar and mEmptyView are
        // null until binding finds them in the layout.
        ButterKnife.bind(this);
        initTopBar();

        //点击按钮后打开会员信息页面并关闭当前页面
        View.OnClickListener detailListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startIntent = GfFragmentActivityFactory.of(QDEmptyViewFragment.this, QDGroupListViewFragment.class);
                startActivity(startIntent);
                // Finishing here removes this screen, so Back from the member info does not come
                // back to it.
                finish();
            }
        };
        // The false turns off the loading spinner, so the title and the button that runs
        // detailListener are shown instead.
        mEmptyView.show(false, "查看VIP信息", null,"我的会员信息" , detailListener);
    }

    private void initTopBar() {
        mTopBar.addLeftTextButton("关闭", R.id.topbar_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops any fragment back stack entry before finishing the activity.
                popBackStack();
                finish();
            }
        });
        mTopBar.setTitle("查看VIP信息");
    }
    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("gf:onStop MemberFragmentActivity");
    }
    @Override
    protected int getContextViewId() {
        // Container id the QMUI activity base uses to place fragments.
        return R.id.succ_be_member;//插入位置的id
    }
}
