package com.baidu.aip.face.door;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Test screen for an RTSP camera, opened by a click MainActivity doesn't otherwise handle.
 */
public class RtspTestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("RTSP 测试");
        setContentView(textView);
    }
}
