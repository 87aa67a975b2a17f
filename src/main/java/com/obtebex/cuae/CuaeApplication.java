package com.obtebex.cuae;

import android.app.Application;

import com.obtebex.cuae.dagger.ApplicationModule;
import com.obtebex.cuae.dagger.ComponentHolder;
import com.obtebex.cuae.dagger.DaggerApplicationComponent;
import com.squareup.picasso.Picasso;

public class CuaeApplication extends Application {
    @Override public void onCreate() {
        super.onCreate();
        ComponentHolder.getInstance().setApplicationComponent(DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build());

        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // A host that creates the Application again in the same process keeps the first one.
        }
    }
}
