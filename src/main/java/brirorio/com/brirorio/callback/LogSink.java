package brirorio.com.brirorio.callback;

/**
 * Receives the outcome of one request: log with the reply body, logError with an error code and
 * message.
 */
public interface LogSink {

    void log(String tag, int code, Object data);

    void logError(String tag, int code, Object data);
}
