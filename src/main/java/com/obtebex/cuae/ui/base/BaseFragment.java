/*
 * Base fragment that routes view creation to a subclass's onCreateLayout and gives access to the
 * app-wide theme.
 */
package com.obtebex.cuae.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obtebex.cuae.dagger.ComponentHolder;
import com.obtebex.cuae.db.creditunion.config.ThemeEntity;

public abstract class BaseFragment extends Fragment {
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateLayout(inflater, container, savedInstanceState);
    }

    public abstract View onCreateLayout(LayoutInflater inflater, ViewGroup container, Bundle bundle);

    public ThemeEntity getTheme() {
        // Asks the component on every call; its provider is unscoped, so each call builds a new
        // ThemeEntity.
        return ComponentHolder.getInstance().getApplicationComponent().theme();
    }

    public abstract String getAnalyticsTitle();
}
