// Stand-in for the statistics SDK's OptionBean: one upload option (its id and its flag).
package com.gau.go.gostaticsdk.beans;

public class OptionBean {

    public final int option;
    public final boolean value;

    public OptionBean(int option, boolean value) {
        this.option = option;
        this.value = value;
    }

    @Override
    public String toString() {
        return option + "=" + value;
    }
}
