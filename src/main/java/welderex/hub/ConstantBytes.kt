package welderex.hub

import okio.ByteString

private const val FRAME_SIZE = 4

/**
 * A top-level value, created once when this file's class is first loaded.
 */
val bytes: ByteString = ByteString.i("000000ffff")
