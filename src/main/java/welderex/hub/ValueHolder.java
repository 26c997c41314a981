/*
 * Package-private base class holding one immutable int that subclasses read through getValue.
 */
package welderex.hub;

abstract class ValueHolder {
  
    private final int value;

    ValueHolder(int value) {
        this.value = value;
    }
  
    final int getValue() {
        return value;
    }
}
