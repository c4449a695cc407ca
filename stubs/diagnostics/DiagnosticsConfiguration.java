package diagnostics;

import android.content.Context;
import agreement.AgreementState;

/** STAND-IN for the vendor diagnostics SDK's configuration (the SDK is not available). */
public class DiagnosticsConfiguration {
    public String serviceId;
    public String identifier;
    public String agreement;
    public Context context;
    public boolean agreed;
    public AgreementState agreementState;
}
