package com.km.nationalcard.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The app's round avatar view: the framework's CircleImageView under the app's widget package. */
public class CircleImageView extends com.hy.frame.widget.CircleImageView {
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
