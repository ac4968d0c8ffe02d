// Stand-in for CardSlideView's CardHandler (com.crazysunj:cardslideview, not served): makes the
// view of one card.
package com.crazysunj.cardslideview;

import android.content.Context;
import android.view.View;

public interface CardHandler<T> {
    View onBind(Context context, T data, int position, int mode);
}
