/*
 * ByteArrayOutputStream that exposes its internal buffer directly instead of copying it as
 * toByteArray does.
 */
package welderex.hub;

import java.io.ByteArrayOutputStream;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

final class BufferAccessStream extends ByteArrayOutputStream {
    public BufferAccessStream(int capacity) {
        super(capacity);
    }

    /**
     * The array is usually longer than the data written, and only its first size() bytes are
     * valid.
     */
    @NotNull
    public final byte[] getBuffer() {
        byte[] buffer = this.buf;
        Intrinsics.checkNotNullExpressionValue(buffer, "buf");
        return buffer;
    }
}
