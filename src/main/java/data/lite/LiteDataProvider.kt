/*
 * Builds a new LiteDbRepository on each get() from ten providers that are stored untyped and cast
 * to the type each repository argument needs. Whether two repositories share a part depends only
 * on whether the provider passed in for it caches its value.
 */
package data.lite

import binding.Factory
import app.renralix.size.PolicyLocalDatabase
import com.samsung.android.samsungpositioning.data.database.room.LiteDatabase
import com.samsung.android.samsungpositioning.data.mapper.PolicyDataToDomain
import com.samsung.android.samsungpositioning.data.mapper.litedb.LiteDbReqDomainToData
import com.samsung.android.samsungpositioning.data.mapper.litedb.PlmnDbLocalToDomain
import inject.Provider
import app.ipc.EventLogger
import log.Logger
import net.ConnectivityUtility
import app.renralix.patch.DatabaseFactory
import app.repository.LiteDbRepository
import service.ServiceGenerator

/**
 * Each slot is later cast to one fixed provider type, so a provider passed in the wrong position
 * is not caught here and fails only when get() casts or uses its value.
 */
class LiteDataProvider(private val helper: DatabaseFactory,
                       private val liteDatabaseProvider: Any,
                       private val policyLocalDatabaseProvider: Any,
                       private val connectivityUtilityProvider: Any,
                       private val serviceGeneratorProvider: Any,
                       private val liteDbReqDomainToDataProvider: Any,
                       private val plmnDbLocalToDomainProvider: Any,
                       private val policyDataToDomainProvider: Any,
                       private val androidLoggerProvider: Any,
                       private val fileLoggerProvider: Any,
                       private val samsungAnalyticsLoggerProvider: Any): Factory<LiteDbRepository> {

    override fun get(): LiteDbRepository {
        // Every provider is read in parameter order before the repository is built; if any get()
        // throws, no repository is made and the providers after it are not read.
        val liteDatabase = (liteDatabaseProvider as Provider<LiteDatabase>).get()
        val policyLocalDatabase = (policyLocalDatabaseProvider as Provider<PolicyLocalDatabase>).get()
        val connectivityUtility = (connectivityUtilityProvider as Provider<ConnectivityUtility>).get()
        val serviceGenerator = (serviceGeneratorProvider as Provider<ServiceGenerator>).get()
        val liteDbReqDomainToData = (liteDbReqDomainToDataProvider as Provider<LiteDbReqDomainToData>).get()
        val plmnDbLocalToDomain = (plmnDbLocalToDomainProvider as Provider<PlmnDbLocalToDomain>).get()
        val policyDataToDomain = (policyDataToDomainProvider as Provider<PolicyDataToDomain>).get()
        val androidLogger = (androidLoggerProvider as Provider<Logger>).get()
        val fileLogger = (fileLoggerProvider as Provider<Logger>).get()
        // The analytics slot is read as an EventLogger, unlike the two Logger slots before it.
        val samsungAnalyticsLogger = (samsungAnalyticsLoggerProvider as Provider<EventLogger>).get()

        return LiteDbRepository(liteDatabase, policyLocalDatabase, connectivityUtility, serviceGenerator,
            liteDbReqDomainToData, plmnDbLocalToDomain, policyDataToDomain, androidLogger, fileLogger,
            samsungAnalyticsLogger)
    }
}
