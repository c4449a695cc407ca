package service

import android.content.Context
import app.renralix.size.PolicyLocalDatabase
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinFeature
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.samsung.android.samsungpositioning.R
import com.samsung.android.samsungpositioning.data.model.celldbreq.RenraLixReqData
import com.samsung.android.samsungpositioning.data.model.celldbresp.remote.RenraLixRespRemote
import com.samsung.android.samsungpositioning.data.model.litedbreq.LiteDbReqData
import com.samsung.android.samsungpositioning.data.model.litedbresp.remote.LiteDbRespRemote
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The download server's two calls; bodies and replies carry the JSON names of their classes.
 */
interface DownloadService {
    @POST("renralix")
    fun getRenraLix(@Body body: RenraLixReqData): Call<RenraLixRespRemote>

    @POST("litedb")
    fun getLiteDb(@Body body: LiteDbReqData): Call<LiteDbRespRemote>
}

/**
 * Builds the Retrofit service. The server is the stored policy's primaryAddress, or the
 * download_server_address setting while no policy is stored.
 */
class ServiceGenerator(private val context: Context, private val policyLocalDatabase: PolicyLocalDatabase) {
    // Implicit names from the Kotlin properties, so "sN" stays "sN" (not the getter's "sn").
    private val objectMapper = ObjectMapper()
        .registerModule(KotlinModule.Builder().enable(KotlinFeature.KotlinPropertyNameAsImplicitName).build())
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    fun baseUrl(): String {
        val address = policyLocalDatabase.getPolicy()?.primaryAddress?.takeIf { it.isNotEmpty() }
            ?: context.getString(R.string.download_server_address)
        return if (address.endsWith("/")) address else "$address/"
    }

    fun <S> createService(service: Class<S>): S =
        Retrofit.Builder()
            .baseUrl(baseUrl())
            .addConverterFactory(JacksonConverterFactory.create(objectMapper))
            .build()
            .create(service)
}
