/*
 * A tree node whose string values fall back to its labels.
 */
package welderex.hub;

import java.util.List;

public class StringListHolder extends TreeNode {
    @Override
    public List<String> loadValues() {
        // When values is empty and the node has no children, the labels are used as its values.
        if (StringUtil.isEmptyList(values) && children == null) {
            values = labels;
        }
        return values;
    }

    public StringListHolder(String ids) {
        super(ids);
    }
}
