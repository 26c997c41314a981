package welderex.hub;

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
    StreamSource<Downstream> apply(@NonNull ObservableStream<Upstream> upstream);
}
