package com.km.nationalcard;

/**
 * A period chosen in the challenge screens' period drop-down (config.CustomPartShadowPopupView):
 * item is the period number as text.
 */
public interface CustomPopItemClickListener {
    void itemClick(String item);
}
