// Stand-in for RxJava 2's io.reactivex.internal.operators.maybe.AbstractMaybeWithUpstream, which is
// package-private in the library: a Maybe that keeps the upstream MaybeSource it operates on.
package welderex.hub;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;

abstract class UpstreamMaybe<T, R> extends Maybe<R> {
    protected final MaybeSource<T> source;

    UpstreamMaybe(MaybeSource<T> source) {
        this.source = source;
    }
}
