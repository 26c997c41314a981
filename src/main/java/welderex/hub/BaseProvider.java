package welderex.hub;

/**
 * Base type of the providers (TextProvider).
 */
public interface BaseProvider {
}
