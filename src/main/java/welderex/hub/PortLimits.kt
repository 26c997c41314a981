/*
 * Defines a file-private constant for the largest unsigned 16-bit value.
 */
package welderex.hub

private const val MAX_UNSIGNED_SHORT = 65_535
