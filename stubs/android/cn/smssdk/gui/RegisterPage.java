// Stand-in for the SMS verification SDK's phone page (library not served by any registry).
package cn.smssdk.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * Asks for a country code and a phone number in a dialog. No SMS is sent: confirming a
 * non-empty number counts as verified. The fields carry the tags "country" and "phone".
 */
public class RegisterPage {
    private EventHandler callback;

    /** No SMS is sent, so the message template is not needed. */
    public void setTempCode(String tempCode) {
    }

    public void setRegisterCallback(EventHandler callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final EditText country = field(context, "country", "国家代码");
        country.setText("86");
        final EditText phone = field(context, "phone", "手机号");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);
        layout.addView(country);
        layout.addView(phone);
        new AlertDialog.Builder(context)
                .setTitle("手机号验证")
                .setView(layout)
                .setPositiveButton("确定", (dialog, which) -> submit(
                        country.getText().toString().trim(), phone.getText().toString().trim()))
                .setNegativeButton("取消", null)
                .show();
    }

    private void submit(String country, String phone) {
        if (callback == null) {
            return;
        }
        int event = SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE;
        if (phone.isEmpty()) {
            callback.afterEvent(event, SMSSDK.RESULT_ERROR, new Throwable("no phone number"));
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("country", country.isEmpty() ? "86" : country);
        data.put("phone", phone);
        callback.afterEvent(event, SMSSDK.RESULT_COMPLETE, data);
    }

    private static EditText field(Context context, String tag, String hint) {
        EditText edit = new EditText(context);
        edit.setTag(tag);
        edit.setHint(hint);
        edit.setSingleLine(true);
        edit.setInputType(InputType.TYPE_CLASS_PHONE);
        return edit;
    }
}
