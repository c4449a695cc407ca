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

class AppComponent(private val contextHolder: Any, private val contextProvider: Any,
                                       private val renraLixLocalDatabaseProvider: Any,
                                       private val policyLocalDatabaseProvider: Any,
                                       private val serviceGeneratorProvider: Any,
                                       private val renraLixReqDomainToDataProvider: Any,
                                       private val renraLixRespDataToDomainProvider: Any,
                                       private val patchInfoMapperProvider: Any,
                                       private val connectivityProvider: Any,
                                       private val androidLoggerProvider: Any,
                                       private val fileLoggerProvider: Any,
                                       private val samsungAnalyticsLoggerProvider: Any
): Factory<RenraLixRepository> {

    fun createLocationHelper(): SposLogger {
        return SposLogger()
    }

    /**
     * Every provider is asked on each call. samsungAnalyticsLoggerProvider is the only one not
     * wrapped in DoubleCheck by create().
     */
    override fun get(): RenraLixRepository {
        val context = (contextProvider as Provider<Context>).get()
        val renraLixLocalDatabase = (renraLixLocalDatabaseProvider as Provider<DatabaseSizeCalculator>).get()
        val policyLocalDatabase = (policyLocalDatabaseProvider as Provider<PolicyLocalDatabase>).get()
        val serviceGenerator = (serviceGeneratorProvider as Provider<ServiceGenerator>).get()
        val renraLixReqDomainToData = (renraLixReqDomainToDataProvider as Provider<RenraLixReqDomainToData>).get()
        val renraLixRespDataToDomain = (renraLixRespDataToDomainProvider as Provider<RenraLixRespDataToDomain>).get()
        val patchInfoMapper = (patchInfoMapperProvider as Provider<PatchInfoMapper>).get()
        val connectivityUtility = (connectivityProvider as Provider<ConnectivityUtility>).get()
        val androidLogger = (androidLoggerProvider as Provider<Logger>).get()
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
            val contextProvider = DoubleCheck.provide(DelegateFactory(appModule, contextHolder, analyticsLogger, 12))
            val renraLixLocalDatabaseProvider = DoubleCheck.provide(DeviceStatsProvider(8, appModule, contextHolder))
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
                analyticsLogger, renraLixLocalDatabaseProvider, 6))

            // Arguments bind by position. context fills contextHolder, appModule fills
            // connectivityProvider, contextHolder fills androidLoggerProvider, and analyticsLogger
            // fills fileLoggerProvider. get() later casts each of these to the Provider type of
            // its slot.
            return AppComponent(context, contextProvider, renraLixLocalDatabaseProvider, policyLocalDatabaseProvider,
                serviceGeneratorProvider, renraLixReqDomainToDataProvider, renraLixRespDataToDomainProvider,
                patchInfoMapperProvider, appModule, contextHolder, analyticsLogger, samsungAnalyticsLoggerProvider)
        }
    }
}
