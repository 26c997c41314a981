package welderex.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void eachBindingInflatesItsLayoutAndFindsItsViews() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        CertItemBinding.inflate(inflater);
        CheckableItemBinding.inflate(inflater);
        HeaderLayoutBinding.inflate(inflater);
        ScrollLayoutBinding.inflate(inflater);
        WheelPickerBinding.inflate(inflater);
        WordEditBinding.inflate(inflater);
        ListItemBinding item = ListItemBinding.inflate(inflater, parent, true);
        assertSame(parent, item.getRoot().getParent());
        assertSame(item.getRoot(), item.content);
    }

    @Test
    public void bindingALayoutWithoutItsViewsNamesTheFirstMissingOne() {
        try {
            ListItemBinding.bind(new LinearLayout(RuntimeEnvironment.getApplication()));
            throw new AssertionError("bound without its views");
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: cn.telleto.android.digitize.hdlg_ryhbsn1_12200:id/check_box", e.getMessage());
        }
    }
}
