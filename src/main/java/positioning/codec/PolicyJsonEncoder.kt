package positioning.codec

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.samsung.android.samsungpositioning.domain.model.policy.PolicyDomain
import encoding.CharsetConstants

/**
 * DomainObj -> JsonObj
 */
object PolicyJsonEncoder {
    fun serialize(policy: PolicyDomain): ByteArray? {
        try {
            val objectMapper = ObjectMapper().registerKotlinModule()
            val jsonString = objectMapper.writeValueAsString(policy)
            return jsonString.toByteArray(charset = CharsetConstants.charset)
        } catch (e: JsonProcessingException) {
            return null
        }
    }
}
