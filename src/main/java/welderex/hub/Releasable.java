package welderex.hub;

/**
 * Something that holds a resource until release() is called; ReleasableStack releases them together.
 */
public interface Releasable {
    void release();
}
