/*
 * Callback that receives a SingleEmitter to signal a single result and may throw any Exception.
 */
package welderex.hub;

import io.reactivex.SingleEmitter;
import io.reactivex.annotations.NonNull;

public interface SubscribeHandler<T> {


    void subscribe(@NonNull SingleEmitter<T> emitter) throws Exception;
}
