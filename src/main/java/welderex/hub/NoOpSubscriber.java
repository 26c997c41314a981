/*
 * A TaskListener that ignores every callback, for callers that must pass a listener but need no
 * events.
 */
package welderex.hub;

public class NoOpSubscriber implements TaskListener {

    @Override
    public void onAttach(TaskHandle s) {
        // Do nothing
    }

    @Override
    public void onResult(Object o) {
        // Do nothing
    }

    @Override
    public void onStatus(int code) {
        // Do nothing
    }

    @Override
    public void onCancel() {

    }
}
