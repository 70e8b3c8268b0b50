/* Stand-in for AE2's AELog: warnings go to standard error. */
package appeng.core;

public class AELog {
    public static void warn(String format, Object... data) {
        System.err.println("[AE2] WARN " + String.format(format, data));
    }
}
