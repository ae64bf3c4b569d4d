/*
 * Callback interface through which a request reports its reply or its failure, each with a tag and
 * a code.
 */
package brirorio.com.brirorio.callback;

/**
 * Receives the outcome of one request: onResponse with the reply body, onFailure with an error
 * code and message.
 */
public interface RequestCallback {

    void onResponse(String tag, int code, Object data);

    void onFailure(String tag, int code, Object data);
}
