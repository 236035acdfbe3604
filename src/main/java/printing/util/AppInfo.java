package printing.util;

/**
 * Process-wide printer settings. PrintQueue reads btAddress to know which printer to connect to.
 */
public class AppInfo {

    /** Address of the printer PrintQueue connects to. Null until something sets it. */
    public static String btAddress;
}
