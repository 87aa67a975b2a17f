/*
 * Supplies the Dagger graph with the Application's context and things built from it: a
 * LocationManager and the color theme.
 */
package com.obtebex.cuae.dagger;

import android.content.Context;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.obtebex.cuae.R;
import com.obtebex.cuae.db.creditunion.config.ThemeEntity;

import dagger.Module;
import dagger.Provides;

@Module
public class ApplicationModule {
    private final Context context;

    public ApplicationModule(Context context) {
        this.context = context;
    }

    @Provides
    Context provideContext() {
        return context;
    }

    @Provides
    LocationManager provideLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Provides
    ThemeEntity provideTheme() {
        // Unscoped, so each request reads the three colors from resources and builds a new
        // ThemeEntity; the argument order must match its constructor: background, cell background,
        // alternative text.
        return new ThemeEntity(ContextCompat.getColor(context, R.color.background),
                ContextCompat.getColor(context, R.color.table_cell_background),
                ContextCompat.getColor(context, R.color.alternative_text));
    }
}
