/*
 * Three dependency-injection components build the providers that the path history, lite database
 * and cell database repositories are made from. Each takes an app-level component and turns its
 * shared providers, plus freshly built mappers, into Provider lambdas; CellComponent reaches the
 * app component through its DataComponent. Providers declared with a getter read the app component
 * on every access, while those assigned in the constructor are fixed once per component.
 * Repositories come from factory objects that receive the database factory module and the
 * providers in the order their constructors take them.
 */
package app.di

import android.content.Context
import app.ipc.AppContextHolder
import app.renralix.patch.DatabaseFactory
import app.repository.LiteDbRepository
import app.repository.PathHistoryRepository
import app.repository.RenraLixRepository
import com.samsung.android.samsungpositioning.data.mapper.PathHistoryQueryMapper
import com.samsung.android.samsungpositioning.data.mapper.PathPointDomainToDataMapper
import com.samsung.android.samsungpositioning.data.mapper.PolicyDataToDomain
import com.samsung.android.samsungpositioning.data.mapper.litedb.LiteDbReqDomainToData
import com.samsung.android.samsungpositioning.data.mapper.litedb.PlmnDbLocalToDomain
import data.factory.CellDataProvider
import data.lite.LiteDataProvider
import di.DataComponent
import inject.Provider
import mapper.CommonDbMapper
import mapper.LiteDbReqMapper
import mapper.PathHistoryMapper
import net.ConnectivityUtility
import positioning.codec.LiteDbRespEncoder
import positioning.codec.RenraLixRequestParser
import positioning.codec.RenraLixRespEncoder

/** The path history component (ComponentSupplier kind 2): a view over a location component. */
class CellComponent(val dataComponent: DataComponent, pathModule: DatabaseFactory, mapperModule: DatabaseFactory) {
    /**
     * Exposes the wrapped DataComponent unchanged under the location name.
     */
    val locationComponent: DataComponent get() = dataComponent
    private val appComponent: AppComponent get() = dataComponent.appComponent

    /**
     * Each get builds a new AppContextHolder from the app context and a new Android logger.
     */
    val appContextHolderProvider: Provider<AppContextHolder> =
        Provider { AppContextHolder(appComponent.context as Context, appComponent.androidLogger()) }
    val pathHistoryMapperProvider: Provider<PathHistoryMapper> = Provider { PathHistoryMapper() }

    /** CellDataProvider's path history kind: logger, database, then the two mappers. */
    private val pathHistoryRepositoryFactory = CellDataProvider(pathModule, Provider { appComponent.androidLogger() },
        appComponent.pathHistoryDatabaseProvider, Provider { PathPointDomainToDataMapper() },
        Provider { PathHistoryQueryMapper() }, 2)
    /**
     * The factory's result is loosely typed, so each get casts it to PathHistoryRepository.
     */
    val pathHistoryRepositoryProvider: Provider<PathHistoryRepository> =
        Provider { pathHistoryRepositoryFactory.get() as PathHistoryRepository }
}

/** The lite database component (ComponentSupplier kind 0). */
class LocalComponent(val appComponent: AppComponent, liteDbModule: DatabaseFactory, mapperModule: DatabaseFactory) {
    /**
     * Hands out the LiteDbReqMapper object itself, so every get returns the same instance; the two
     * providers below work the same way.
     */
    val liteDbReqMapperProvider: Provider<LiteDbReqMapper> = Provider { LiteDbReqMapper }
    val liteDbRespMapperProvider: Provider<LiteDbRespEncoder> = Provider { LiteDbRespEncoder }
    val commonDbMapperProvider: Provider<CommonDbMapper> = Provider { CommonDbMapper }
    /**
     * A getter, so each access returns whatever provider the app component holds at that moment.
     */
    val networkUtilityProvider: Provider<ConnectivityUtility> get() = appComponent.networkUtilityProvider
    /**
     * Built once with the component; arguments follow LiteDataProvider's order, and the three data
     * mappers are wrapped in lambdas that build a new instance each time they are asked.
     */
    val liteDbRepositoryProvider: Provider<LiteDbRepository> = LiteDataProvider(liteDbModule,
        appComponent.liteDatabaseProvider, appComponent.policyStoreProvider, appComponent.networkUtilityProvider,
        appComponent.apiServiceGeneratorProvider, Provider { LiteDbReqDomainToData() }, Provider { PlmnDbLocalToDomain() },
        Provider { PolicyDataToDomain() }, Provider { appComponent.androidLogger() }, appComponent.fileLoggerProvider,
        appComponent.eventLoggerProvider)
}

/** The cell (RenraLix) database component (ComponentSupplier kind 1). */
class RemoteComponent(val appComponent: AppComponent, renraLixModule: DatabaseFactory, mapperModule: DatabaseFactory) {
    /**
     * As in LocalComponent, the mapper objects are handed out as they are, the same instance on
     * every get.
     */
    val renraLixReqMapperProvider: Provider<RenraLixRequestParser> = Provider { RenraLixRequestParser }
    val renraLixRespMapperProvider: Provider<RenraLixRespEncoder> = Provider { RenraLixRespEncoder }
    val commonDbMapperProvider: Provider<CommonDbMapper> = Provider { CommonDbMapper }
    val networkUtilityProvider: Provider<ConnectivityUtility> get() = appComponent.networkUtilityProvider

    /** The app component is the RenraLixRepository factory. */
    val renraLixRepositoryProvider: Provider<RenraLixRepository> get() = appComponent
}
