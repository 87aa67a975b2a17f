/*
 * Fills the three package-visible collaborator fields of LocationsListAdapter from Dagger
 * providers. injectMembers takes one value from each provider and hands it to the matching static
 * inject method, in the order preferences, event bus, maps. The adapter's favorite, image and
 * directions click listeners read these fields, so injection has to finish before any tile is
 * bound.
 */
package com.obtebex.cuae.adapter;

import com.obtebex.cuae.util.GoogleMapsUtil;
import com.obtebex.cuae.util.RxBusUtil;
import com.obtebex.cuae.util.SharedPreferencesUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class LocationsListAdapter_MembersInjector implements MembersInjector<LocationsListAdapter> {

    private final Provider<SharedPreferencesUtil> prefsUtilProvider;
    private final Provider<RxBusUtil> rxBusUtilProvider;
    private final Provider<GoogleMapsUtil> googleMapsUtilProvider;

    public LocationsListAdapter_MembersInjector(Provider<SharedPreferencesUtil> prefsUtilProvider, Provider<RxBusUtil> rxBusUtilProvider, Provider<GoogleMapsUtil> googleMapsUtilProvider) {
        this.prefsUtilProvider = prefsUtilProvider;
        this.rxBusUtilProvider = rxBusUtilProvider;
        this.googleMapsUtilProvider = googleMapsUtilProvider;
    }

    public static MembersInjector<LocationsListAdapter> create(Provider<SharedPreferencesUtil> prefsUtilProvider, Provider<RxBusUtil> rxBusUtilProvider, Provider<GoogleMapsUtil> googleMapsUtilProvider) {
        return new LocationsListAdapter_MembersInjector(prefsUtilProvider, rxBusUtilProvider, googleMapsUtilProvider);
    }

    /**
     * Calls get() once on each provider per adapter. Whether that yields a shared or a fresh
     * instance depends on how each provider is bound.
     */
    @Override
    public void injectMembers(LocationsListAdapter instance) {
        injectPrefsUtil(instance, prefsUtilProvider.get());
        injectRxBusUtil(instance, rxBusUtilProvider.get());
        injectGoogleMapsUtil(instance, googleMapsUtilProvider.get());
    }

    /**
     * The static setters assign the fields directly. This works only because the adapter's fields
     * are package-private and this class is in the same package.
     */
    public static void injectPrefsUtil(LocationsListAdapter instance, SharedPreferencesUtil sharedPreferencesUtil) {
        instance.prefsUtil = sharedPreferencesUtil;
    }

    public static void injectRxBusUtil(LocationsListAdapter instance, RxBusUtil rxBusUtil) {
        instance.rxBusUtil = rxBusUtil;
    }

    public static void injectGoogleMapsUtil(LocationsListAdapter instance, GoogleMapsUtil googleMapsUtil) {
        instance.googleMapsUtil = googleMapsUtil;
    }
}
