package welderex.hub;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for Chunk Templates' data holder interface (not served here): a source of a list and a
 * map of template data.
 */
public interface DataHolder {
    List<Object> getList();

    Map<String, Object> getMap();
}
