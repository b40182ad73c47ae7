package app.crash;

/**
 * Builds the header of a crash report: one "key: value" line per pair, in the order added.
 */
public class ExceptionFormatter {
    private final StringBuilder header = new StringBuilder();

    /**
     * Calls must alternate addKey and append, e.g. addKey("os") then append("14") gives "os:
     * 14\n".
     */
    public void addKey(String key) {
        header.append(key).append(": ");
    }

    public void append(String value) {
        header.append(value).append('\n');
    }

    String format(Throwable throwable) {
        // The header is copied, so format() can run many times without changing it.
        StringBuilder report = new StringBuilder(header).append('\n');
        report.append(android.util.Log.getStackTraceString(throwable));
        return report.toString();
    }
}
