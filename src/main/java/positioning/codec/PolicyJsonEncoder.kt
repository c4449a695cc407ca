/*
 * Serializes a PolicyDomain to UTF-8 JSON bytes with Jackson, returning null when serialization
 * fails.
 */
package positioning.codec

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.samsung.android.samsungpositioning.domain.model.policy.PolicyDomain

/**
 * DomainObj -> JsonObj
 */
object PolicyJsonEncoder {
    fun serialize(policy: PolicyDomain): ByteArray? {
        try {
            // A new mapper with the Kotlin module is built on every call, so no mapper state is
            // shared between calls.
            val objectMapper = ObjectMapper().registerKotlinModule()
            val jsonString = objectMapper.writeValueAsString(policy)
            return jsonString.toByteArray(Charsets.UTF_8)
        } catch (e: JsonProcessingException) {
            return null
        }
    }
}
