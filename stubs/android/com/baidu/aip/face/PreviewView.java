// Stand-in for the face SDK's camera preview view: a FrameLayout holding the TextureView the
// camera draws into, and the mapping from frame to view coordinates.
package com.baidu.aip.face;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {

    public enum ScaleType { FIT_WIDTH, FIT_HEIGHT }

    private TextureView textureView;
    private ScaleType scaleType = ScaleType.FIT_WIDTH;
    private int frameWidth, frameHeight;

    public PreviewView(Context context) {
        super(context);
        init(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextureView getTextureView() { return textureView; }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType == null ? ScaleType.FIT_WIDTH : scaleType;
    }

    /** Size of the frames shown; set by CameraImageSource. */
    public void setFrameSize(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
    }

    /**
     * Maps a rectangle in frame pixels to view pixels, in place: scaled by view width / frame
     * width (FIT_WIDTH) or view height / frame height (FIT_HEIGHT). Left unchanged while the
     * frame size is unknown or the view has no size yet.
     */
    public void mapFromOriginalRect(RectF rect) {
        if (rect == null || frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        float scale = scaleType == ScaleType.FIT_WIDTH
                ? (float) getWidth() / frameWidth
                : (float) getHeight() / frameHeight;
        if (scale <= 0) {
            return;
        }
        rect.set(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
    }
}
