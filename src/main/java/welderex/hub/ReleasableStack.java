/*
 * Collects Releasable items so they can be released together.
 */
package welderex.hub;

import java.util.Stack;

public class ReleasableStack {
    public Stack<Releasable> stack = new Stack<>();

    public void releaseAll() {
        if (isEmpty())
            return;
        // Iterates in push order, bottom of the stack first, not in pop order.
        for (Releasable item : stack) {
            item.release();
        }
        stack.clear();
    }

    public void push(Releasable item) {
        stack.push(item);
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public Releasable pop() {
        return stack.pop();
    }
}
