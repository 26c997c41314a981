/*
 * Wraps a ByteSource in an InflaterByteSource, using a fresh Inflater unless the caller passes
 * one.
 */
package welderex.hub

import java.util.zip.Inflater

fun ByteSource.asInflaterSource(
    inflater: Inflater = Inflater()
): InflaterByteSource = InflaterByteSource(this, inflater)
