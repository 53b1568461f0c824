/*
 * Activity that hosts one fragment container and swaps QMUI fragments into it. onCreate stores its
 * FragmentManager in the static fm and shows QDGroupListViewFragment as the first fragment. The
 * static changeFragment and initFragment both use fm, so they only work after onCreate has run;
 * before that fm is null and they throw NullPointerException.
 */
package com.baidu.aip.face.door.gfpay;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralroto.door.R;
import com.qmuiteam.qmui.arch.QMUIFragment;

public class MemberFragmentActivity extends GfFragmentActivity {
    /**
     * Static, so the most recent onCreate replaces it and every static helper uses that activity's
     * manager.
     */
    public static FragmentManager fm;//碎片管理器

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_fragment_acitivity_member);
        fm = getSupportFragmentManager();

        initFragment(new QDGroupListViewFragment());
    }

    public static void changeFragment(QMUIFragment targetFragment) {
        changeFragment(targetFragment, false);
    }

    public static void initFragment(QMUIFragment targetFragment) {
        changeFragment(targetFragment, true);
    }

    /**
     * Replaces whatever fragment is in R.id.simple_fragment; only non-initial changes are added to
     * the back stack, so Back returns to the previous fragment but does not leave an empty
     * container.
     */
    private static void changeFragment(QMUIFragment targetFragment, boolean init) {
        FragmentTransaction transaction = fm.beginTransaction();
        //Android 中的 Fragment 事务可以让我们在 应用运行时 动态地添加、删除或替换 Activity 布局中的 Fragment
        transaction.replace(R.id.simple_fragment, targetFragment);
        if (!init)
            transaction.addToBackStack(null);//将 Fragment 事务添加到返回堆栈中
        transaction.commit();
    }

    public void onStop() {
        super.onStop();
        System.out.println("gf:onStop MemberFragmentActivity");
    }
    @Override
    protected int getContextViewId() {
        return R.id.memberframeactivity;//插入位置的id
    }
}
