package com.km.nationalcard.bean;

import java.io.Serializable;

/** One option of a filter picker: the name shown and the value sent. */
public class SpinnearBean implements Serializable {
    private String paraName;
    private String paraValue;

    public String getParaName() {
        return paraName;
    }

    public void setParaName(String paraName) {
        this.paraName = paraName;
    }

    public String getParaValue() {
        return paraValue;
    }

    public void setParaValue(String paraValue) {
        this.paraValue = paraValue;
    }
}
