// Stand-in for XPopup's CenterPopupView (com.lxj:xpopup, not served): the implementation layout
// in a box in the middle of the window.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class CenterPopupView extends BasePopupView {
    private final FrameLayout center;

    public CenterPopupView(Context context) {
        super(context);
        center = new FrameLayout(context);
        center.setClickable(true);
        addView(center, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected ViewGroup getContentParent() {
        return center;
    }
}
