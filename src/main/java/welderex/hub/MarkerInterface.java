package welderex.hub;

/**
 * Marker type without members.
 */
public interface MarkerInterface {
}
