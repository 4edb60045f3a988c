package ru.cyvezo.transport;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.MutableCreationExtras;

import app.threads.ReviewViewModel;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

/**
 * The view-model component behind Hilt's library fragment factory
 * (DefaultViewModelFactories.getFragmentFactory): each Hilt view model comes from the app's own
 * Hilt factory (ReviewViewModel on the activity component), with the fragment's creation extras,
 * as ReviewUtils.getReviewViewModelFromFragment builds them.
 */
final class FragmentViewModelComponent
    implements ViewModelComponentBuilder, ViewModelComponent, GeneratedComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    private final ViewModelFactoryComponent activityComponent;

    private final Fragment fragment;

    FragmentViewModelComponent(ViewModelFactoryComponent activityComponent, Fragment fragment) {
        this.activityComponent = activityComponent;
        this.fragment = fragment;
    }

    /** The Hilt view-model classes, as the library factory keys them. */
    static Map<Class<?>, Boolean> keys() {
        Map<Class<?>, Boolean> keys = new HashMap<>();
        for (String name : ViewModelFactoryComponent.getViewModelKeys()) {
            try {
                keys.put(Class.forName(name), Boolean.TRUE);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return keys;
    }

    /** The app's view models read no SavedStateHandle of their own. */
    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
        return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
        return this;
    }

    @Override
    public ViewModelComponent build() {
        return this;
    }

    @Override
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
        Map<Class<?>, Provider<ViewModel>> map = new HashMap<>();
        for (Class<?> modelClass : keys().keySet()) {
            map.put(modelClass, () -> create(modelClass));
        }
        return map;
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
        return Collections.emptyMap();
    }

    @SuppressWarnings("unchecked")
    private ViewModel create(Class<?> modelClass) {
        MutableCreationExtras extras = new MutableCreationExtras(fragment.getDefaultViewModelCreationExtras());
        extras.set(ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY,
            "androidx.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.getCanonicalName());
        ViewModelFactoryComponent.InternalFactoryFactory factory = activityComponent.createViewModelFactory();
        return new ReviewViewModel(factory.target, new ViewModelProvider.NewInstanceFactory(), factory.helper)
            .create((Class<ViewModel>) modelClass, extras);
    }
}
