/*
 * Process-wide static slot through which fragments reach the component that CuaeApplication stores
 * in onCreate.
 */
package com.obtebex.cuae.dagger;

/**
 * Holds the application's Dagger component, set once by the Application.
 */
public final class ComponentHolder {
    private static final ComponentHolder INSTANCE = new ComponentHolder();
    private ApplicationComponent applicationComponent;

    public static ComponentHolder getInstance() {
        return INSTANCE;
    }

    public ApplicationComponent getApplicationComponent() {
        // Null until setApplicationComponent runs, so callers such as BaseFragment.getTheme fail
        // before then.
        return applicationComponent;
    }

    public void setApplicationComponent(ApplicationComponent applicationComponent) {
        this.applicationComponent = applicationComponent;
    }
}
