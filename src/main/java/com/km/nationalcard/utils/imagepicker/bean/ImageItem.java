package com.km.nationalcard.utils.imagepicker.bean;

import java.io.Serializable;

/** A picture chosen in the image picker. */
public class ImageItem implements Serializable {
    public String path;
}
