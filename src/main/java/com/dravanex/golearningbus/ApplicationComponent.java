/*
 * Singleton Dagger graph built from ApplicationModule that injects fields into a
 * RemoveAdsFragment.
 */
package com.dravanex.golearningbus;

import com.dravanex.golearningbus.feature.removeAds.RemoveAdsFragment;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    void inject(RemoveAdsFragment removeAdsFragment);
}
