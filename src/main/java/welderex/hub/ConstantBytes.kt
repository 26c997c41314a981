/*
 * Defines a package-level ByteString constant decoded once from a hex literal.
 */
package welderex.hub

import okio.ByteString
import okio.ByteString.Companion.decodeHex

private const val FRAME_SIZE = 4

val bytes: ByteString = "000000ffff".decodeHex()
