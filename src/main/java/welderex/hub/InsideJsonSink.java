package welderex.hub;

/**
 * Takes the JSON part of a dictionary line.
 */
public interface InsideJsonSink {
    /**
     * The argument holds only that JSON text, never the whole dictionary line.
     */
    void setInsideJson(String json);
}
