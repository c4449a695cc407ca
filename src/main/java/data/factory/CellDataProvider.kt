/*
 * Serves two roles chosen by kind. As kind 0 it only stores a font request's authority, package,
 * query and certificate lists and formats them in toString(). Any other kind is a Factory whose
 * get() reads its constructor slots as providers and builds a new object from them. The same slots
 * carry different types for each kind, so a caller must place the providers where the chosen
 * branch casts them.
 */
package data.factory

import android.util.Base64
import binding.Factory
import app.renralix.size.DatabaseSizeCalculator
import com.samsung.android.samsungpositioning.data.database.room.CellDatabase
import com.samsung.android.samsungpositioning.data.database.room.PathHistoryDatabase
import com.samsung.android.samsungpositioning.data.mapper.PathHistoryQueryMapper
import com.samsung.android.samsungpositioning.data.mapper.PathPointDomainToDataMapper
import com.samsung.android.samsungpositioning.data.mapper.renralix.RenraLixReqDataMapper
import inject.Provider
import log.Logger
import app.repository.PathHistoryRepository

/**
 * Kind 0 holds a font request; kind 1 builds the cell database, any other kind the path history repository.
 */
class CellDataProvider(private val authority: Any,
                       private val providerPackage: Any,
                       private val query: Any,
                       private val identifier: Any,
                       private val certificates: Any,
                       private val kind: Int) : Factory<Any> {

    /**
     * Fixes kind 0 and joins the three strings with hyphens to make the identifier; for example,
     * authority "a", package "b" and query "c" give "a-b-c".
     */
    constructor(authority: String, providerPackage: String, query: String, certificates: List<*>) : this(authority,
        providerPackage, query, "$authority-$providerPackage-$query", certificates, 0)

    override fun get(): Any {
        when (kind) {
            1 -> {
                // Kind 1 expects its slots in this order: cell database, request mapper, android
                // logger, file logger, which is the order AppComponent's
                // databaseSizeCalculatorProvider passes them in.
                val cellDatabase = (providerPackage as Provider<CellDatabase>).get()
                val mapper = (query as Provider<RenraLixReqDataMapper>).get()
                val androidLogger = (identifier as Provider<Logger>).get()
                val fileLogger = (certificates as Provider<Logger>).get()

                return DatabaseSizeCalculator(cellDatabase, mapper, androidLogger, fileLogger)
            }

            else -> {
                // In this branch the logger sits in the first provider slot and the database in
                // the second, the reverse of kind 1's layout.
                val androidLogger = (providerPackage as Provider<Logger>).get()
                val database = (query as Provider<PathHistoryDatabase>).get()
                val pathPointMapper = (identifier as Provider<PathPointDomainToDataMapper>).get()
                val pathHistoryQueryMapper = (certificates as Provider<PathHistoryQueryMapper>).get()

                return PathHistoryRepository(androidLogger, database, pathPointMapper, pathHistoryQueryMapper)
            }
        }
    }

    override fun toString(): String {
        when (kind) {
            0 -> {
                val sb = StringBuilder()
                // Certificates must be a list of lists of byte arrays. Each inner list prints as a
                // bracketed group of quoted Base64 strings.
                sb.append("FontRequest {mProviderAuthority: " + authority + ", mProviderPackage: " + providerPackage + ", mQuery: " + query + ", mCertificates:")

                var i = 0

                // Stops once i reaches the outer list's size, so an empty list appends no groups
                // before the closing brace.
                while (true) {
                    val certContainer = certificates as List<List<ByteArray>>

                    if (i >= certContainer.size) {
                        break
                    }

                    sb.append(" [")
                    val set = certContainer[i]

                    for (j in set.indices) {
                        sb.append(" \"")
                        sb.append(Base64.encodeToString(set[j] as ByteArray?, Base64.DEFAULT))
                        sb.append("\"")
                    }

                    sb.append(" ]")
                    ++i
                }
                // The array count is printed as the constant 0.
                sb.append("}").append("mCertificatesArray: " + 0)
                return sb.toString()
            }
            else -> {
                // Any kind other than 0 falls back to the default class-and-hash string.
                return super.toString()
            }
        }
    }
}
