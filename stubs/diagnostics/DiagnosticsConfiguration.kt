package diagnostics

import agreement.AgreementState
import android.content.Context

/** STAND-IN for the vendor diagnostics SDK's configuration (the SDK is not available). */
class DiagnosticsConfiguration {
    var serviceId: String? = null
    var identifier: String? = null
    var agreement: String? = null
    var context: Context? = null
    var agreed = false
    var agreementState: AgreementState? = null
}
