/*
 * Immutable event object carrying only the street of a clicked ATM location.
 */
package com.obtebex.cuae.ui.plugin.locations;

public class ATMLocationClickedEvent {
    private final String street;

    public ATMLocationClickedEvent(String street) {
        this.street = street;
    }

    public String getStreet() {
        return street;
    }
}
