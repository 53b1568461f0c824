package com.ralroto.door;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen behind a TextureView, which Robolectric doesn't draw: each lockCanvas gives a fresh
 * canvas that keeps the boxes drawn on it, and the last one posted is what the screen shows.
 */
@Implements(TextureView.class)
public class ScreenTextureView extends ShadowTextureView {
    public static Screen shown;

    public static class Screen extends Canvas {
        public final List<RectF> boxes = new ArrayList<>();
        public final List<Integer> colours = new ArrayList<>();

        @Override
        public void drawColor(int color, PorterDuff.Mode mode) {
            boxes.clear();
            colours.clear();
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            boxes.add(new RectF(rect));
            colours.add(paint.getColor());
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
        }
    }

    @Implementation
    protected Canvas lockCanvas() {
        return new Screen();
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
        shown = (Screen) canvas;
    }
}
