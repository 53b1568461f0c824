/*
 * Builds the page from the arguments that GfFragmentActivityFactory.createWebExplorerIntent puts
 * in: title, URL and open type. The close button and the back key both go through close, which
 * acts on the open type and then pops the fragment.
 */
package com.baidu.aip.face.door.gfpay;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.ralroto.door.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The in-app web screen: the page under a top bar with its title and a close button. Closing it
 * opens what its open type says: the VIP page (OPEN_VIP) or the agreement dialog (JUMPXIEYI).
 */
public class GfWebExplorerFragment extends QMUIFragment {

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.pay_fragment_web, null);
        QMUITopBarLayout topBar = root.findViewById(R.id.topbar);
        topBar.setTitle(requireArguments().getString(GfFragmentActivityFactory.EXTRA_TITLE));
        topBar.addLeftTextButton("关闭", R.id.topbar_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        WebView webView = root.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(requireArguments().getString(GfFragmentActivityFactory.EXTRA_URL));
        return root;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            // Consuming the key means back does only what close does, not the default back action
            // as well.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void close() {
        // Any other open type, null included, only pops the fragment.
        String openType = requireArguments().getString(GfKeys.EXTRA_OPEN_ACTIVITY);
        if (GfKeys.OPEN_VIP.equals(openType)) {
            startActivity(GfFragmentActivityFactory.of(getActivity(), QDGroupListViewFragment.class));
        } else if (GfKeys.JUMPXIEYI.equals(openType)) {
            // No screen is opened here; whichever EventBus subscriber receives MsgXieYi acts on
            // it.
            EventBus.getDefault().post(new MsgXieYi());
        }
        popBackStack();
    }
}
