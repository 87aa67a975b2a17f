/*
 * Immutable holder of three color values that ApplicationModule reads from color resources;
 * BaseLocationsListFragment paints its root view with the background one.
 */
package com.obtebex.cuae.db.creditunion.config;

public class ThemeEntity {
    /**
     * Each value is a packed ARGB color as ContextCompat.getColor returns it, not a resource id.
     */
    private final int backgroundColor;
    private final int tableCellBackgroundColor;
    private final int alternativeTextColor;

    public ThemeEntity(int backgroundColor, int tableCellBackgroundColor, int alternativeTextColor) {
        this.backgroundColor = backgroundColor;
        this.tableCellBackgroundColor = tableCellBackgroundColor;
        this.alternativeTextColor = alternativeTextColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTableCellBackgroundColor() {
        return tableCellBackgroundColor;
    }

    public int getAlternativeTextColor() {
        return alternativeTextColor;
    }
}
