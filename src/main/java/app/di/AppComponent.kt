package app.di

import android.content.Context
import binding.ContextHolder
import binding.DoubleCheck
import binding.Factory
import app.renralix.size.DatabaseSizeCalculator
import app.renralix.size.PolicyLocalDatabase
import com.samsung.android.samsungpositioning.data.mapper.renralix.RenraLixReqDomainToData
import com.samsung.android.samsungpositioning.data.mapper.renralix.RenraLixRespDataToDomain
import com.samsung.android.samsungpositioning.data.mapper.renralix.PatchInfoMapper
import inject.Provider
import app.ipc.EventLogger
import app.ipc.SposLogger
import data.lite.ModuleProvider
import log.Logger
import net.ConnectivityUtility
import app.renralix.patch.DatabaseFactory
import app.repository.RenraLixRepository
import service.ServiceGenerator
import app.work.data.AnalyticsLogger
import app.work.data.DelegateFactory
import app.work.data.DeviceStatsProvider
import app.work.data.ModuleFactory
import app.work.data.ScopedFactory
import app.work.data.WorkSpecDaoAdapter
import app.ipc.IpcSender
import app.ipc.LocationWorkScheduler
import app.ipc.StatusStore
import app.renralix.patch.AppModule
import app.renralix.patch.CellDatabaseHolder
import app.renralix.patch.DbHolder
import app.renralix.patch.KeyStoreCipher
import com.samsung.android.samsungpositioning.data.database.room.CellDatabase
import com.samsung.android.samsungpositioning.data.database.room.LiteDatabase
import com.samsung.android.samsungpositioning.data.database.room.PathHistoryDatabase
import com.samsung.android.samsungpositioning.data.mapper.renralix.RenraLixReqDataMapper
import data.factory.CellDataProvider
import positioning.location.PositioningManager
import utility.DeviceUtility

class AppComponent(val context: Any, val contextProvider: Provider<StatusStore>,
                                       val renraLixLocalDatabaseProvider: Provider<Logger>,
                                       private val policyLocalDatabaseProvider: Any,
                                       private val serviceGeneratorProvider: Any,
                                       private val renraLixReqDomainToDataProvider: Any,
                                       private val renraLixRespDataToDomainProvider: Any,
                                       val patchInfoMapperProvider: Provider<IpcSender>,
                                       private val connectivityProvider: Any,
                                       private val androidLoggerProvider: Any,
                                       val fileLoggerProvider: Provider<Logger>,
                                       private val samsungAnalyticsLoggerProvider: Any
): Factory<RenraLixRepository> {

    fun createLocationHelper(): SposLogger {
        return SposLogger()
    }

    /*
     * The component's fields keep the names that create() and the callers give them; each one
     * yields what create() builds into it: contextProvider the StatusStore,
     * renraLixLocalDatabaseProvider the FileLogger, policyLocalDatabaseProvider the DeviceUtility,
     * serviceGeneratorProvider the LocationWorkScheduler, renraLixReqDomainToDataProvider the
     * KeyStoreCipher, renraLixRespDataToDomainProvider the PolicyLocalDatabase,
     * patchInfoMapperProvider the IpcSender, androidLoggerProvider the context and
     * samsungAnalyticsLoggerProvider the EventLogger. Below: the same fields under their other
     * callers' names, then the app singletons create() does not build.
     */

    /** A new, untagged android logger on each call: every user tags its own. */
    fun androidLogger(): Logger = createLocationHelper()

    val statusStoreProvider: Provider<StatusStore> get() = contextProvider
    val sharedPreferencesUtilityProvider: Provider<StatusStore> get() = contextProvider
    val analyticsLoggerProvider: Provider<Logger> get() = renraLixLocalDatabaseProvider
    val sendIpcUtilityProvider: Provider<IpcSender> get() = patchInfoMapperProvider
    val eventLoggerProvider: Provider<EventLogger> get() = samsungAnalyticsLoggerProvider as Provider<EventLogger>
    val deviceUtilityProvider: Provider<DeviceUtility> get() = policyLocalDatabaseProvider as Provider<DeviceUtility>
    val keyStoreCipherProvider: Provider<KeyStoreCipher>
        get() = renraLixReqDomainToDataProvider as Provider<KeyStoreCipher>
    val policyStoreProvider: Provider<PolicyLocalDatabase>
        get() = renraLixRespDataToDomainProvider as Provider<PolicyLocalDatabase>

    @JvmName("renraLixLocalDatabase")
    fun getRenraLixLocalDatabaseProvider(): Provider<Logger> = renraLixLocalDatabaseProvider

    fun getServiceGeneratorProvider(): Provider<LocationWorkScheduler> =
        serviceGeneratorProvider as Provider<LocationWorkScheduler>

    /** One PositioningManager per process: the service and every worker share its lock and maps. */
    val recordManagerProvider: Provider<PositioningManager> = DoubleCheck.provide(Provider {
        PositioningManager(context as Context, contextProvider.get(), androidLogger())
    })
    val pathHistoryDatabaseProvider: Provider<PathHistoryDatabase?> = DoubleCheck.provide(Provider {
        AppModule.createPathHistoryDatabase(context as Context, keyStoreCipherProvider.get())
    })
    val cellDatabaseProvider: Provider<CellDatabase> = Provider { CellDatabaseHolder.getInstance(context as Context) }
    val liteDatabaseProvider: Provider<LiteDatabase> = Provider { DbHolder.getInstance(context as Context) }
    val networkUtilityProvider: Provider<ConnectivityUtility> =
        DoubleCheck.provide(Provider { ConnectivityUtility(context as Context) })
    val apiServiceGeneratorProvider: Provider<ServiceGenerator> =
        DoubleCheck.provide(Provider { ServiceGenerator(context as Context, policyStoreProvider.get()) })

    /** CellDataProvider's cell database kind: database, mapper, android and file loggers. */
    val databaseSizeCalculatorProvider: Provider<DatabaseSizeCalculator> = CellDataProvider(Unit, cellDatabaseProvider,
        Provider { RenraLixReqDataMapper() }, Provider { androidLogger() }, fileLoggerProvider, 1).let { factory ->
        Provider { factory.get() as DatabaseSizeCalculator }
    }

    /**
     * Each call builds a new repository. samsungAnalyticsLoggerProvider is the only one not
     * wrapped in DoubleCheck by create().
     */
    override fun get(): RenraLixRepository {
        val context = (androidLoggerProvider as Provider<Context>).get()
        val renraLixLocalDatabase = databaseSizeCalculatorProvider.get()
        val policyLocalDatabase = policyStoreProvider.get()
        val serviceGenerator = apiServiceGeneratorProvider.get()
        val renraLixReqDomainToData = RenraLixReqDomainToData()
        val renraLixRespDataToDomain = RenraLixRespDataToDomain()
        val patchInfoMapper = PatchInfoMapper()
        val connectivityUtility = networkUtilityProvider.get()
        val androidLogger = androidLogger()
        val fileLogger = (fileLoggerProvider as Provider<Logger>).get()
        val samsungAnalyticsLogger = (samsungAnalyticsLoggerProvider as Provider<EventLogger>).get()

        return RenraLixRepository(context, renraLixLocalDatabase, policyLocalDatabase, connectivityUtility,
            serviceGenerator, renraLixReqDomainToData, renraLixRespDataToDomain, patchInfoMapper, androidLogger,
            fileLogger, samsungAnalyticsLogger)
    }

    companion object {
        fun create(appModule: DatabaseFactory, respMapperModule: DatabaseFactory, patchInfoModule: DatabaseFactory,
                   context: Context): AppComponent {
            val contextHolder = ContextHolder(context)
            // This is built before the providers because contextProvider,
            // renraLixReqDomainToDataProvider, samsungAnalyticsLoggerProvider and
            // patchInfoMapperProvider all take it.
            val analyticsLogger = AnalyticsLogger(appModule, contextHolder, 8, false)
            val contextProvider = DoubleCheck.provide(DelegateFactory(appModule, contextHolder, analyticsLogger, 12)) as Provider<StatusStore>
            val renraLixLocalDatabaseProvider = DoubleCheck.provide(DeviceStatsProvider(8, appModule, contextHolder)) as Provider<Logger>
            val policyLocalDatabaseProvider = DoubleCheck.provide(ModuleProvider(appModule, 1))
            val serviceGeneratorProvider = DoubleCheck.provide(ModuleProvider(appModule, 0))
            val renraLixReqDomainToDataProvider = DoubleCheck.provide(WorkSpecDaoAdapter(9, appModule, analyticsLogger))
            // This chain must be built in order. respDataProvider takes
            // renraLixReqDomainToDataProvider, and renraLixRespDataToDomainProvider then takes
            // respDataProvider.
            val respDataProvider = DoubleCheck.provide(DelegateFactory(respMapperModule, contextHolder,
                renraLixReqDomainToDataProvider, 16))
            val renraLixRespDataToDomainProvider = DoubleCheck.provide(DeviceStatsProvider(9, respMapperModule,
                respDataProvider))
            val samsungAnalyticsLoggerProvider = ScopedFactory(8, appModule, analyticsLogger)
            // patchDataProvider and renraLixLocalDatabaseProvider must exist before the patch mapper
            // that takes them. Only this chain uses patchInfoModule.
            val patchDataProvider = DoubleCheck.provide(ScopedFactory(9, patchInfoModule, contextHolder))
            val patchInfoMapperProvider = DoubleCheck.provide(ModuleFactory(patchInfoModule, patchDataProvider,
                analyticsLogger, renraLixLocalDatabaseProvider, 6)) as Provider<IpcSender>

            // Arguments bind by position. context fills context, appModule fills
            // connectivityProvider, contextHolder fills androidLoggerProvider, and the file logger
            // fills fileLoggerProvider. get() reads androidLoggerProvider as the Context provider
            // and takes connectivity from networkUtilityProvider, not from connectivityProvider.
            return AppComponent(context, contextProvider, renraLixLocalDatabaseProvider, policyLocalDatabaseProvider,
                serviceGeneratorProvider, renraLixReqDomainToDataProvider, renraLixRespDataToDomainProvider,
                patchInfoMapperProvider, appModule, contextHolder, renraLixLocalDatabaseProvider, samsungAnalyticsLoggerProvider)
        }
    }
}
