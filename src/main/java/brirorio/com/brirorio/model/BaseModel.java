/*
 * Serializable base type that the app's model and entry classes extend.
 */
package brirorio.com.brirorio.model;

import java.io.Serializable;

public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1441545L;

}
