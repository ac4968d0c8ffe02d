package com.km.nationalcard.utils.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture view of the picker's crop screen; Style is the shape of its crop frame.
 */
public class CropImageView extends ImageView {

    public enum Style {
        /** A rectangle focusWidth by focusHeight. */
        RECTANGLE
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
