// Stand-in for Android-PickerView's OptionsPickerView (com.contrarywind, not served): one column of
// options; choosing one calls the listener with its index.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private List<T> options = new ArrayList<>();

    public OptionsPickerView(Context context, ViewGroup decorView, OnOptionsSelectListener listener) {
        super(context, decorView);
        this.listener = listener;
    }

    public void setPicker(List<T> options) {
        this.options = options == null ? new ArrayList<T>() : options;
    }

    @Override
    protected List<String> items() {
        List<String> out = new ArrayList<>();
        for (T o : options) out.add(String.valueOf(o));
        return out;
    }

    @Override
    protected void choose(int i, View row) {
        if (listener != null) listener.onOptionsSelect(i, 0, 0, row);
    }
}
