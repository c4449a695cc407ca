package di

import app.di.AppComponent
import app.renralix.patch.DatabaseFactory
import inject.Provider
import mapper.LocationUpdateMapper
import positioning.location.PositioningManager

/**
 * The location component: a view over the app component. A new one may be built per caller;
 * the PositioningManager it hands out is the app component's one instance.
 */
class DataComponent(val appComponent: AppComponent, locationModule: DatabaseFactory, mapperModule: DatabaseFactory) {
    val recordManagerProvider: Provider<PositioningManager> get() = appComponent.recordManagerProvider
    val positioningManagerProvider: Provider<PositioningManager> get() = recordManagerProvider
    val locationUpdateMapperProvider: Provider<LocationUpdateMapper> = Provider { LocationUpdateMapper() }
}
