package app.ui;

import androidx.fragment.app.Fragment;

/** Hilt's members injector of CityMapFragment, implemented by the fragment component. */
public interface CityMapFragmentInjector {
    void injectCityMapFragment(Fragment fragment);
}
