/*
 * Base for list adapters that keep the one ThemeEntity given at construction, for subclasses to
 * read through getTheme().
 */
package com.obtebex.cuae.adapter;

import android.widget.BaseAdapter;

import com.obtebex.cuae.db.creditunion.config.ThemeEntity;

public abstract class ThemedAdapter extends BaseAdapter {
    private final ThemeEntity theme;

    protected ThemedAdapter(ThemeEntity theme) {
        this.theme = theme;
    }

    public ThemeEntity getTheme() {
        return theme;
    }
}
