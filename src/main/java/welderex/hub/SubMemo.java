package welderex.hub;

/**
 * A memo entry handed to SelectionListener.
 */
public class SubMemo {
}
