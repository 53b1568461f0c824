// Stand-in for the SMS verification SDK's PopupDialog (library not served by any registry).
package cn.smssdk.gui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** A title, a text and up to two buttons; a button runs its listener, then closes the dialog. */
public class PopupDialog extends Dialog {

    private PopupDialog(Context context) {
        super(context);
    }

    /** A null label leaves its button out; a null title or text leaves that line out. */
    public static PopupDialog create(Context context, String title, String text,
                                     String button1, View.OnClickListener listener1,
                                     String button2, View.OnClickListener listener2,
                                     boolean cancelable, boolean canceledOnTouchOutside,
                                     boolean unused) {
        PopupDialog dialog = new PopupDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(titleView);
        }
        if (text != null) {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setPadding(0, pad / 2, 0, pad / 2);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(textView);
            root.addView(scroll, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        dialog.addButton(buttons, button1, listener1);
        dialog.addButton(buttons, button2, listener2);
        root.addView(buttons);
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        // setCanceledOnTouchOutside(true) would also make the dialog cancelable.
        dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
        return dialog;
    }

    private void addButton(LinearLayout row, String label, final View.OnClickListener listener) {
        if (label == null) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
        row.addView(button, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }
}
