/*
 * Extends a Realm-backed entry data set with a checked flag, a selected index and styling values
 * exposed through SelectableDataSet getters. Both constructors let the superclass fill values,
 * then call build on them and compute min and max over every entry.
 */
package welderex.hub;

import io.realm.RealmObject;
import io.realm.RealmResults;

public class RealmSelectableDataSet<T extends RealmObject> extends RealmEntryDataSet<T> implements SelectableDataSet {

    protected boolean checked = false;
    /**
     * Stays -1 until setSelectedIndex is called.
     */
    protected int selectedIndex = -1;

    protected int color = 0x112233;
    protected int padding = 76;
    protected float textSize = 3;
    protected float spacing = 4;
    protected float radius = 2;

    public RealmSelectableDataSet(RealmResults<T> results, String label_field) {
        super(results, label_field);
        // Needs values already filled by the superclass; calcMinMax covers indices 0 up to
        // values.size().
        build(values);
        this.calcMinMax(0, values.size());
    }

    public RealmSelectableDataSet(RealmResults<T> results, String label_field, String value_field) {
        super(results, label_field, value_field);
        build(values);
        this.calcMinMax(0, values.size());
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    /**
     * No range check, so any int, including -1, is kept.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public float getSpacing() {
        return spacing;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Stores the argument as given; no unit conversion happens here.
     */
    public void setRadius(float dp) {
        this.radius = dp;
    }

    @Override
    public float getRadius() {
        return radius;
    }

    @Override
    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public float getTextSize() {
        return this.textSize;
    }

    @Override
    public int getPadding() {
        return this.padding;
    }

    @Override
    public int getColor() {
        return this.color;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
