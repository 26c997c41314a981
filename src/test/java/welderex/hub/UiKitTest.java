package welderex.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiKitTest {

    @Test
    public void releaseAllReleasesBottomFirstAndEmptiesTheStack() {
        List<String> released = new ArrayList<>();
        ReleasableStack stack = new ReleasableStack();
        stack.push(() -> released.add("first"));
        stack.push(() -> released.add("second"));
        stack.releaseAll();
        assertEquals(Arrays.asList("first", "second"), released);
        assertTrue(stack.isEmpty());
    }

    @Test
    public void aLeafWithoutValuesFallsBackToItsLabelsButABranchDoesNot() {
        StringListHolder leaf = new StringListHolder("grade");
        leaf.setLabels(Arrays.asList("one", "two"));
        assertEquals(Arrays.asList("one", "two"), leaf.loadValues());
        StringListHolder branch = new StringListHolder("school");
        branch.setLabels(Arrays.asList("a"));
        branch.setChildren(new ArrayList<TreeNode>(Arrays.asList(leaf)));
        assertNull(branch.loadValues());
    }
}
