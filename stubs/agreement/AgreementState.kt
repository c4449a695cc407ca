package agreement

/** STAND-IN for the vendor diagnostics SDK's agreement state (the SDK is not available). */
class AgreementState {
    var agreed = false
    lateinit var value: String
}
