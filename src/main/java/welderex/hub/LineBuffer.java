/*
 * Fills the inherited float buffer with x,y pairs from a line data set, keeping only the leading
 * fraction phaseX of its entries and scaling each y by phaseY, then calls reset.
 */
package welderex.hub;

import com.github.mikephil.charting.data.Entry;

public class LineBuffer  extends BufferBase<LineChartDataSource> 
{
    public LineBuffer(int capacity) {
        super(capacity);
    }
    protected void appendPoint(float x ,float y){
        this.buffer[index++] = x ;
        this.buffer[index++] = y ;
    }
    
    @Override
    public void feed(LineChartDataSource dataSet) {
        // size stays a float, so with 10 entries and phaseX 0.45 it is 4.5 and indices 0 through
        // 4, five entries, are written.
        float size = dataSet.getEntryCount() * phaseX ;
        for (int i = 0; i < size ; i++) {
            Entry item = dataSet.getEntryForIndex(i);
            appendPoint(item.getX(), item.getY() * phaseY);
        }
        reset();
    }
}
