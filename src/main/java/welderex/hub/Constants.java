/*
 * Shared constants: a five-minute timeout (300000 ms) and the default version "1".
 */
package welderex.hub;

public class Constants {
    public static final int TIMEOUT_MS = 5 * 60 * 1000;
    public static final String DEFAULT_VERSION="1";
}
