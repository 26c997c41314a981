package welderex.hub;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;

/**
 * Maps an ObservableStream of one element type to a StreamSource of another.
 */
public interface Transformer<Upstream, Downstream> {

    /**
     * Transforms the given upstream into a downstream source.
     *
     * @param upstream the upstream instance
     * @return the transformed source
     */
    @NonNull
    ObservableSource<Downstream> apply(@NonNull Observable<Upstream> upstream);
}
