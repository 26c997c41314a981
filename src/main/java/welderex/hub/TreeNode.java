/*
 * Abstract tree node holding a name, labels, values and child nodes. findName searches labels down
 * the tree, while getValue and getChildLabels read by index.
 */
package welderex.hub;

import java.util.List;

public abstract class TreeNode {
    protected String name;
    protected List<String> labels;
    protected List<TreeNode> children;
    protected List<String> values;

    public TreeNode(String name) {
        this.name = name;
    }

    /**
     * Searches depth-first: this node's labels first, then the children in order, returning the
     * first non-empty child result. If no child gives one, the last child's result comes back,
     * which may be null or empty; a node without children returns null.
     */
    public String findName(String value) {
        if (!StringUtil.isEmptyList(labels) && labels.contains(value))
            return name;
        String result = null;
        if (children != null) {
            for (TreeNode child : children) {
                if (child == null) continue;
                result = child.findName(value);
                if (!StringUtil.isEmpty(result)) return result;
            }
            return result;

        }
        return null;
    }

    public String getValue(int index) {
        if (StringUtil.isEmptyList(values)) return null;
        // Out-of-range indexes are clamped: with three values, -1 reads index 0 and 5 reads index
        // 2.
        if (index < 0) index = 0;
        else if (index >= values.size()) index = values.size() - 1;
        return values.get(index);
    }

    public List<String> getChildLabels(int index) {
        // Unlike getValue, an out-of-range index returns null.
        if (children == null || index < 0 || index >= children.size()) return null;
        return children.get(index).getLabels();
    }


    public abstract List<String> loadValues();

    public String getName() {
        return name;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }
}
