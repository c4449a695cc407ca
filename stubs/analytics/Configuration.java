package analytics;

/** STAND-IN for the vendor analytics SDK's client configuration (the SDK is not available). */
public class Configuration {
    public UserAgreement userAgreement;

    public interface UserAgreement {
        boolean isAgreed();
    }
}
