/*
 * Immutable holder pairing a value with a time and its TimeUnit. equals and hashCode cover all
 * three, so the same instant given in different units is not equal.
 */
package welderex.hub;

import io.reactivex.annotations.NonNull;
import io.reactivex.internal.functions.ObjectHelper;

import java.util.concurrent.TimeUnit;

public final class Timed<T> {

    final T value;

    final long time;

    final TimeUnit unit;


    /**
     * Only unit is null-checked; value is stored as given, and hashCode maps a null value to 0.
     */
    public Timed(@NonNull T value, long time, @NonNull TimeUnit unit) {
        this.value = value;
        this.time = time;
        this.unit = ObjectHelper.requireNonNull(unit, "unit is null");
    }


    public long getTime() {
        return time;
    }


    /**
     * TimeUnit.convert truncates, so a time of 1500 in MILLISECONDS read in SECONDS gives 1.
     */
    public long getTimeIn(@NonNull TimeUnit unit) {
        return unit.convert(time, this.unit);
    }


    @NonNull
    public TimeUnit getUnit() {
        return unit;
    }


    @NonNull
    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Timed) {
            Timed<?> v = (Timed<?>) other;
            return ObjectHelper.equals(value, v.value)
                    && time == v.time
                    && ObjectHelper.equals(unit, v.unit);
        }
        return false;
    }

    @Override
    public int hashCode() {
        T v = value;
        int h = v != null ? v.hashCode() : 0;
        long time = this.time;
        // Folds the 64-bit time into the int hash by XOR with itself shifted right 31 bits, then
        // mixes in the unit.
        h = h * 31 + (int)(time ^ (time >>> 31));
        h = h * 31 + unit.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Timed[time=" + time + ", unit=" + unit + ", value=" + value + "]";
    }
}
