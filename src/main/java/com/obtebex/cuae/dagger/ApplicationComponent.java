/*
 * Declares the Dagger graph that CuaeApplication builds once and ComponentHolder keeps. The two
 * fragments call an inject method in onCreate to fill their @Inject fields, and other code pulls
 * the theme and utilities through the provision methods.
 */
package com.obtebex.cuae.dagger;

import com.obtebex.cuae.adapter.LocationsListAdapter;
import com.obtebex.cuae.adapter.LocationsListAdapter_MembersInjector;
import com.obtebex.cuae.db.creditunion.config.ThemeEntity;
import com.obtebex.cuae.ui.plugin.locations.BaseLocationsListFragment;
import com.obtebex.cuae.ui.plugin.locations.MapFragment;
import com.obtebex.cuae.util.GoogleMapsUtil;
import com.obtebex.cuae.util.RxBusUtil;
import com.obtebex.cuae.util.SharedPreferencesUtil;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {
    void inject(MapFragment mapFragment);

    void inject(BaseLocationsListFragment locationsListFragment);

    ThemeEntity theme();

    SharedPreferencesUtil sharedPreferencesUtil();

    RxBusUtil rxBusUtil();

    GoogleMapsUtil googleMapsUtil();

    /**
     * The adapter's fields carry no @Inject: its own members injector fills them from this
     * component.
     */
    default void inject(LocationsListAdapter adapter) {
        // Each method reference asks the component anew when used; rxBusUtil() always yields the
        // one @Singleton bus, while the unscoped utilities come back as fresh instances.
        LocationsListAdapter_MembersInjector.create(this::sharedPreferencesUtil, this::rxBusUtil, this::googleMapsUtil)
                .injectMembers(adapter);
    }
}
