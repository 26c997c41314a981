/*
 * Robolectric tests for smaller UI helpers. They cover the release order of ReleasableStack, the
 * values StringListHolder falls back to, the generated view bindings, where CenteredImageSpan
 * draws, and the animated visibility bindings. They also cover the download-count callback and its
 * cache, the quick-search notification, and the network and clear-cache dialogs of DialogHelper.
 * Each test builds its own objects. Tests that need looper work, such as the animations, advance
 * the main looper themselves.
 */
package welderex.hub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.telleto.android.digitize.activity.NetworkSettingActivity;
import cn.telleto.android.digitize.activity.QuickSearchActivity;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class UiKitTest {

    @Test
    public void releaseAllReleasesBottomFirstAndEmptiesTheStack() {
        List<String> released = new ArrayList<>();
        ReleasableStack stack = new ReleasableStack();
        // Each pushed lambda records its name when released.
        stack.push(() -> released.add("first"));
        stack.push(() -> released.add("second"));
        stack.releaseAll();
        // Release runs in push order, bottom of the stack first, not last-in first-out.
        assertEquals(Arrays.asList("first", "second"), released);
        assertTrue(stack.isEmpty());
    }

    @Test
    public void aLeafWithoutValuesFallsBackToItsLabelsButABranchDoesNot() {
        StringListHolder leaf = new StringListHolder("grade");
        leaf.setLabels(Arrays.asList("one", "two"));
        // A leaf with labels but no values returns its labels as its values.
        assertEquals(Arrays.asList("one", "two"), leaf.loadValues());
        StringListHolder branch = new StringListHolder("school");
        branch.setLabels(Arrays.asList("a"));
        branch.setChildren(new ArrayList<TreeNode>(Arrays.asList(leaf)));
        // A node with children gets no fallback and returns null.
        assertNull(branch.loadValues());
    }

    @Test
    public void eachBindingInflatesItsLayoutAndFindsItsViews() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // These inflations pass if each binding finds its required views without throwing.
        CertItemBinding.inflate(inflater);
        CheckableItemBinding.inflate(inflater);
        HeaderLayoutBinding.inflate(inflater);
        ScrollLayoutBinding.inflate(inflater);
        WheelPickerBinding.inflate(inflater);
        WordEditBinding.inflate(inflater);
        ListItemBinding item = ListItemBinding.inflate(inflater, parent, true);
        assertSame(parent, item.getRoot().getParent());
        // For this layout, the content view is the root itself.
        assertSame(item.getRoot(), item.content);
    }

    @Test
    public void bindingALayoutWithoutItsViewsNamesTheFirstMissingOne() {
        try {
            // A bare LinearLayout has none of the row's views, so bind throws a
            // NullPointerException whose message names check_box, the first view it looks for.
            ListItemBinding.bind(new LinearLayout(RuntimeEnvironment.getApplication()));
            throw new AssertionError("bound without its views");
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: cn.telleto.android.digitize.hdlg_ryhbsn1_12200:id/check_box", e.getMessage());
        }
    }

    @Test
    public void aCenteredImageIsDrawnAroundTheMiddleOfTheTextLine() {
        float[] shift = new float[2];
        // Records the last translate call, so the test can read where the span placed the image.
        Canvas canvas = new Canvas() {
            @Override
            public void translate(float dx, float dy) {
                shift[0] = dx;
                shift[1] = dy;
            }
        };
        ColorDrawable image = new ColorDrawable(0xFF336699);
        // The image is 30 pixels high, so half its height is 15.
        image.setBounds(0, 0, 20, 30);
        Paint paint = new Paint();
        paint.setTextSize(40);
        new CenteredImageSpan(image).draw(canvas, "x", 0, 1, 5f, 0, 100, 120, paint);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        assertEquals(5f, shift[0], 0f);
        // With baseline y = 100, the text line's middle is 100 + (ascent + descent) / 2. The span
        // translates so that the top plus 15 lands there, and the x shift equals the x of 5 passed
        // in.
        assertEquals(100 + (metrics.ascent + metrics.descent) / 2, shift[1] + 15, 0.001f);
    }

    @Test
    public void animatedHidingKeepsOrDropsTheSpaceAndTheLeftPanelWidthFollowsItsAlpha() {
        ConstraintLayout parent = new ConstraintLayout(RuntimeEnvironment.getApplication());
        View keeps = new View(parent.getContext());
        View drops = new View(parent.getContext());
        View panel = new View(parent.getContext());
        parent.addView(keeps);
        parent.addView(drops);
        // Zero-size ConstraintLayout params, so the binding has layout params whose percent width
        // it can set.
        parent.addView(panel, new ConstraintLayout.LayoutParams(0, 0));
        panel.setAlpha(0f);
        AnimationBindings.setAnimInVisible(keeps, false);
        AnimationBindings.setAnimVisible(drops, false);
        AnimationBindings.setAnimVisibleLeft(panel, true);
        // Two seconds of looper time let all three animations run to their end.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, keeps.getVisibility());
        assertEquals(View.GONE, drops.getVisibility());
        // The panel was shown from alpha 0, and its match-constraint percent width ends at 0.4.
        assertEquals(0.4f, ((ConstraintLayout.LayoutParams) panel.getLayoutParams()).matchConstraintPercentWidth, 0.001f);
    }

    @Test
    public void downloadedFilesAreKeptAndALastFailureStillFinishes() {
        List<String> reports = new ArrayList<>();
        // Two counters for done and failed, an expected total of 2, the cache key "price", and a
        // report lambda that receives the counts and a finished flag.
        DownloadFilesCallback callback = new DownloadFilesCallback(new AtomicInteger(), new AtomicInteger(), 2,
                "price", new Ref.LongRef(), (done, failed, total, isDone) -> {
                    reports.add(done + "/" + failed + "/" + total + " " + isDone);
                    return Unit.INSTANCE;
                });
        callback.invoke("https://files.test/a.png", new byte[]{1, 2});
        // Null bytes count as a failure; done plus failed now reach the total of 2, so this last
        // report is marked finished even though one file failed.
        callback.invoke("https://files.test/b.png", null);
        // The successful file's bytes are kept under the "price" key and its URL.
        assertArrayEquals(new byte[]{1, 2}, AppResourceCache.Companion.getBytes2("price", "https://files.test/a.png"));
        assertEquals(Arrays.asList("1/0/2 false", "1/1/2 true"), reports);
    }

    @Test
    public void theQuickSearchNotificationOpensQuickSearchAndIsCancelledByItsId() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        QuickSearchNotifier.updateQuickSearchNotification(context, true);
        // The quick-search notification is posted with id 1.
        Notification shown = Shadows.shadowOf(manager).getNotification(1);
        assertEquals("Tap to look up a word", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(QuickSearchActivity.class.getName(),
                Shadows.shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        QuickSearchNotifier.updateQuickSearchNotification(context, false);
        // Turning the notification off cancels it, leaving no notifications.
        assertEquals(0, Shadows.shadowOf(manager).size());
    }

    @Test
    public void theNoNetworkDialogsButtonLeadsToTheSystemsNetworkSettings() {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(com.welderex.framework.base.AppBaseActivity.class).setup().get();
        DialogHelper.getInstance().showNetworkSettingDialog(activity);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
        android.content.Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NetworkSettingActivity.class.getName(), opened.getComponent().getClassName());

        // The settings activity is built from the intent the dialog started.
        NetworkSettingActivity settings = org.robolectric.Robolectric.buildActivity(NetworkSettingActivity.class, opened).setup().get();

        // On creation it starts the system wireless settings and finishes itself.
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, Shadows.shadowOf(settings).getNextStartedActivity().getAction());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theClearCacheDialogClearsThePicturesWhenConfirmed() throws Exception {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(com.welderex.framework.base.AppBaseActivity.class).setup().get();
        // A picture file placed in the app's cache directory, which the dialog should remove.
        java.io.File picture = new java.io.File(DbPathUtil.getCacheDirPath(), "p1.png");
        assertTrue(picture.createNewFile());

        DialogHelper.getInstance().showClearCacheDialog(activity, 1, R.string.clear_cache);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sureBtn).performClick();

        assertFalse(picture.exists());
        // Confirming both clears the pictures and dismisses the dialog, then shows the
        // picture-cleared toast.
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.clear_cache_pic_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
