package welderex.hub;

import io.reactivex.annotations.NonNull;

/**
 * A function that accepts an int value and produces a non-null result, possibly throwing.
 *
 * @param <T> the result type of the function
 */
public interface ThrowingIntFunction<T> {
    @NonNull
    T apply(int value) throws Exception;
}
