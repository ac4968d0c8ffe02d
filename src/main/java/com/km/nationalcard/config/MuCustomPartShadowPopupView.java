/*
 * Overrides only label, so each Periods entry is shown as the mu_challenging_periods string with
 * its period number filled in as text; everything else comes from CustomPartShadowPopupView.
 */
package com.km.nationalcard.config;

import android.content.Context;

import com.km.nationalcard.R;
import com.km.nationalcard.bean.Periods;

import java.util.ArrayList;

/** The period drop-down of the morning-up challenge. */
public class MuCustomPartShadowPopupView extends CustomPartShadowPopupView {
    public MuCustomPartShadowPopupView(Context context, ArrayList<Periods> periods) {
        super(context, periods);
    }

    @Override
    protected String label(Periods p) {
        return getContext().getString(R.string.mu_challenging_periods, String.valueOf(p.getPeriods()));
    }
}
