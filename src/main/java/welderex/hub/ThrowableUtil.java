package welderex.hub;

import io.reactivex.annotations.NonNull;
import io.reactivex.internal.util.ExceptionHelper;

/**
 * 异常重新抛出的工具集
 */
public final class ThrowableUtil {

    /**
     * No instances
     */
    private ThrowableUtil() {
        throw new IllegalStateException("No instances!");
    }

    /**
     * Rethrows the throwable if it is one of:
     * <ul>
     * <li>{@link VirtualMachineError}</li>
     * <li>{@link ThreadDeath}</li>
     * <li>{@link LinkageError}</li>
     * </ul>
     *
     * @param e Throwable
     */
    public static void rethrowIfFatal(@NonNull Throwable e) {
        if (e instanceof VirtualMachineError) {
            throw (VirtualMachineError) e;
        } else if (e instanceof ThreadDeath) {
            throw (ThreadDeath) e;
        } else if (e instanceof LinkageError) {
            throw (LinkageError) e;
        }
    }

    /**
     * Throws the exception produced by {@link ExceptionHelper#wrapOrThrow(Throwable)}.
     *
     * @param t Throwable
     * @return RuntimeException
     */
    @NonNull
    public static RuntimeException wrapAndThrow(@NonNull Throwable t) {
        throw ExceptionHelper.wrapOrThrow(t);
    }

}
