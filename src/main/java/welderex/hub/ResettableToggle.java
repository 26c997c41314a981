/*
 * Interface for objects that can be reset and switched between enabled and disabled.
 */
package welderex.hub;

public interface ResettableToggle {

    void reset();

    void setEnabled(boolean enabled);
}
