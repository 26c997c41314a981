package welderex.hub;

/**
 * Marker type; adds no members to BaseProvider.
 */
public interface TextProvider extends BaseProvider {
}
