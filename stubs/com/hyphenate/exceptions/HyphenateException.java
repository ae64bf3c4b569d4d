// Stand-in for the chat SDK's (com.hyphenate) checked exception, which can't be had here: thrown
// when a message has no attribute under the asked key.
package com.hyphenate.exceptions;

/**
 * Carries no error code, unlike the SDK's exception, which reports one through getErrorCode().
 */
public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
