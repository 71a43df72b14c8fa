/*
 * An image view that MaskedImageView clips to the oval inscribed in the view's bounds, by
 * supplying the mask path that class uses.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Circular ImageView to show circular images
 */
public class CircularImageView extends MaskedImageView {
    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reuses one Path object across size changes, creating it only the first time; reset clears
     * the previous oval first.
     */
    @Override
    public void generateMaskPath(int width, int height) {
        if (maskPath == null) {
            maskPath = new Path();
        }

      /*
       * Reset just in case this will be reused.
       */
        maskPath.reset();

        // The oval fills the full width by height rectangle, so a 100×60 view gives an ellipse,
        // not a circle.
        RectF rect = new RectF(0.0f, 0.0f, width, height);
        maskPath.addOval(rect, Path.Direction.CW);
        // Inverse winding makes the path cover everything outside the oval rather than the oval
        // itself.
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }
}
