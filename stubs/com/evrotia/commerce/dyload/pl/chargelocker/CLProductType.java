// Stand-in for the charge-locker plug-in's product type: only the app's own product.
package com.evrotia.commerce.dyload.pl.chargelocker;

public enum CLProductType {
    GoNetworkSecurity(49);

    private final int value;

    CLProductType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type with this value, or null. */
    public static CLProductType fromValue(int value) {
        for (CLProductType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
