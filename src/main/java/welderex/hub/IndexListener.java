/*
 * Callback with one method that receives the new int index after a change.
 */
package welderex.hub;

public interface IndexListener {
    void onIndexChanged(int index);
}
