/*
 * Shared msg, status and code fields that each response class in this package extends.
 */
package brirorio.com.brirorio.model.response;

import java.io.Serializable;

/**
 * base response
 */
public class BaseResponse implements Serializable {
    public String msg;
    public String status;
    public int code;
}
