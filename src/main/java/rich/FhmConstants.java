package rich;

/**
 * The app's own URL scheme and host: H5 pages call app routes as moduleName://packageName/path?params.
 */
public class FhmConstants {
    public static final String scheme = "fhm";
    public static final String host = "com.quatatec.fenghongmao";
}
