/*
 * Draws the image into an offscreen layer and then paints maskPath over it with a CLEAR paint.
 * Only the image's own pixels are erased, and whatever lies behind the view shows through.
 * generateMaskPath is the hook that sets maskPath. It runs from onSizeChanged, so the path always
 * matches the current width and height.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose drawing is cut by a mask: the area maskPath fills is cleared after the image is
 * drawn (so a subclass that wants a shape fills the outside of it, as CircularImageView does with
 * an inverse fill). The path is built by generateMaskPath whenever the size changes; without a
 * path the image is drawn whole.
 */
public class MaskedImageView extends ImageView {

    protected Path maskPath;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaskedImageView(Context context) {
        super(context);
        init();
    }

    public MaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // CLEAR turns every pixel the path covers fully transparent, whatever colour the paint
        // has.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Does nothing here, so maskPath stays null and onDraw takes its plain path unless a subclass
     * overrides this.
     */
    public void generateMaskPath(int width, int height) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        generateMaskPath(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskPath == null) {
            super.onDraw(canvas);
            return;
        }
        // The layer is needed: without it, CLEAR would erase straight through to the window
        // beneath this view rather than only the image just drawn.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.drawPath(maskPath, maskPaint);
        // Restoring to the saved count composites the masked layer back onto the canvas.
        canvas.restoreToCount(count);
    }
}
