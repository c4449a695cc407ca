package analytics

/** STAND-IN for the vendor analytics SDK's client configuration (the SDK is not available). */
class Configuration {
    lateinit var userAgreement: UserAgreement

    interface UserAgreement {
        fun isAgreed(): Boolean
    }
}
