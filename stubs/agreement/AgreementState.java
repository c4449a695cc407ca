package agreement;

/** STAND-IN for the vendor diagnostics SDK's agreement state (the SDK is not available). */
public class AgreementState {
    public boolean agreed;
    public String value;
}
