// Stand-in for PhotoView (com.github.chrisbanes.photoview), which is not served: a plain ImageView
// that shows the picture it is given, without pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
