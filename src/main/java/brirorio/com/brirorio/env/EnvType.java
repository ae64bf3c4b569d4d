/*
 * Deployment environments, each with a one-letter tag; AppManager treats any value other than REL
 * as non-release.
 */
package brirorio.com.brirorio.env;

public enum  EnvType {
    TEST("t"),
    PRE_REL("p"),
    REL("r");

    String tag;
    EnvType(String tag) {
        this.tag = tag;
    }
}
