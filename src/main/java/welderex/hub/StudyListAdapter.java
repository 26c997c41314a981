/*
 * Backs a list view with the children of a StudyList, one row per child. getView inflates a row
 * once, caches its name label and circle state view in a StudyViewHolder tag, and reuses them when
 * the view is recycled. bindDoneState then fills the row with the name, a color scheme and a
 * progress percentage from the done and total counts. The other two bind methods draw a download
 * or lock look, with an icon and fixed text in place of progress.
 */
package welderex.hub;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryhbsn1_12200.R;
import cn.telleto.android.digitize.view.CircleStateView;

public class StudyListAdapter extends BaseAdapter {

    /**
     * May be null until set through the constructor or setItems; getCount then reports zero rows.
     */
    private StudyList items;

    public StudyListAdapter(StudyList items) {
        this.items = items;
    }

    public StudyListAdapter() {
    }

    public void setItems(StudyList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Zero when there is no StudyList or when StringUtil.isEmptyList reports its child list
        // empty.
        return items != null && !StringUtil.isEmptyList(items.getChildren()) ? items.getChildren().size(): 0;
    }

    @Override
    public StudyList getItem(int i) {
        // Casts each child to StudyList; unlike getCount, this assumes items is set.
        return (StudyList) items.getChildren().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        StudyViewHolder holder;

        // Inflated without a parent and tagged with its holder, so recycled rows skip the
        // findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(DigitizeApplication.getInstance().getApplicationContext()).inflate(R.layout.item_root_study_v1, null);
            holder = new StudyViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.studyNameTextView);
            holder.stateView = (CircleStateView) view.findViewById(R.id.circleStateView);
            view.setTag(holder);
        } else {
            holder = (StudyViewHolder) view.getTag();
        }

        StudyList detail = getItem(i);
        if (detail != null) {
            bindDoneState(detail, holder);
        }
        return view;
    }

    private void bindDoneState(StudyList detail, StudyViewHolder holder) {
        holder.nameText.setText(detail.getName());
        holder.nameText.setTextColor(DigitizeApplication.getInstance().getApplicationContext().getResources().getColor(R.color.main_color));
        int percent;
        // Equal counts start at 100, so zero done of zero total shows full; any nonzero done count
        // is recomputed below.
        if (detail.getTotalCount() == detail.getDoneCount()) {
            percent = 100;
        } else {
            percent = 0;
        }
        if (detail.getDoneCount() != 0) {
            // Floors done * 100 / total to an int but lifts anything under 1 to 1: 1 of 200 gives
            // 0.5 and becomes 1, while 3 of 7 gives 42.857 and becomes 42.
            float tPercent = (detail.getDoneCount() * 100.0F) / detail.getTotalCount();
            if (tPercent < 1.0F) {
                percent = 1;
            } else {
                percent = (int) tPercent;
            }
        }
        holder.stateView.setForegroundColor(ResourceIds.findColorInApp("csv_whole_foreground_done"));
        holder.stateView.setInnerBackgroundColor(ResourceIds.findColorInApp("csv_inner_background_undone"));

        // Only a percent of exactly 100 uses the done color set; the counts reach it when done
        // equals total or the ratio floors to 100.
        if (percent == 100) {
            holder.stateView.setInnerTextColor(ResourceIds.findColorInApp("csv_inner_text_done"));
            holder.stateView.setStrokeColor(ResourceIds.findColorInApp("csv_stroke_done"));
            holder.stateView.setWaterColor(ResourceIds.findColorInApp("csv_inner_water_done"));
            holder.nameText.setTextColor(DigitizeApplication.getInstance().getApplicationContext().getResources().getColor(ResourceIds.findColorInApp("csv_outter_text_done")));
        } else {
            holder.stateView.setInnerTextColor(ResourceIds.findColorInApp("csv_inner_text_undone"));
            holder.stateView.setStrokeColor(ResourceIds.findColorInApp("csv_stroke_undone"));
            holder.stateView.setWaterColor(ResourceIds.findColorInApp("csv_inner_water_undone"));
            holder.nameText.setTextColor(DigitizeApplication.getInstance().getApplicationContext().getResources().getColor(ResourceIds.findColorInApp("csv_outter_text_undone")));
        }

        holder.stateView.setProgress(percent);
        // The circle shows the total count as its text, not the percentage.
        holder.stateView.setInnerText(String.valueOf(detail.getTotalCount()));
        holder.stateView.refresh();
        // Clears the icon so that a recycled row shows none in the done look.
        holder.stateView.setIcon(null);
    }

    /**
     * Shows the download look, with the application's state icon and a fixed string in place of
     * progress; it sets no progress value.
     */
    private void bindDownloadState(StudyList detail, StudyViewHolder holder) {
        holder.nameText.setText(detail.getName());
        holder.nameText.setTextColor(DigitizeApplication.getInstance().getApplicationContext().getResources().getColor(ResourceIds.findColorInApp("csv_outter_text_download")));
        holder.stateView.setForegroundColor(ResourceIds.findColorInApp("csv_whole_foreground_done"));
        holder.stateView.setInnerBackgroundColor(ResourceIds.findColorInApp("csv_inner_background_download"));
        holder.stateView.setStrokeColor(ResourceIds.findColorInApp("csv_stroke_download"));
        holder.stateView.setIcon(DigitizeApplication.getInstance().getStateIcon());
        holder.stateView.setInnerTextColor(ResourceIds.findColorInApp("csv_inner_text_download"));
        holder.stateView.setInnerText(ResourceIds.findStringInApp("csv_download"));
        holder.stateView.refresh();
    }

    /**
     * Same layout as the download look, with lock colors and the lock string.
     */
    private void bindLockState(StudyList detail, StudyViewHolder holder) {
        holder.nameText.setText(detail.getName());
        holder.nameText.setTextColor(DigitizeApplication.getInstance().getApplicationContext().getResources().getColor(ResourceIds.findColorInApp("csv_outter_text_lock")));

        holder.stateView.setForegroundColor(ResourceIds.findColorInApp("csv_whole_foreground_done"));
        holder.stateView.setInnerBackgroundColor(ResourceIds.findColorInApp("csv_inner_background_lock"));
        holder.stateView.setStrokeColor(ResourceIds.findColorInApp("csv_stroke_lock"));
        holder.stateView.setIcon(DigitizeApplication.getInstance().getStateIcon());
        holder.stateView.setInnerTextColor(ResourceIds.findColorInApp("csv_inner_text_lock"));
        holder.stateView.setInnerText(ResourceIds.findStringInApp("csv_lock"));
        holder.stateView.refresh();
    }

    /**
     * Per-row view cache stored as the row's tag.
     */
    static class StudyViewHolder {
        TextView nameText;
        CircleStateView stateView;
    }
}
