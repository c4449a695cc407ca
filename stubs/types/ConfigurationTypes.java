package types;

/** STAND-IN for the vendor diagnostics SDK's configuration type names (the SDK is not available). */
public class ConfigurationTypes {
    public static String nameOf(int type) {
        return String.valueOf(type);
    }
}
