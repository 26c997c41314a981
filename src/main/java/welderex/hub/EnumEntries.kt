/*
 * Builds EnumEntries lists over enum constant arrays by reaching the standard library's internal
 * EnumEntriesList, which the suppressed visibility checks allow.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package welderex.hub

import kotlin.enums.EnumEntries
import kotlin.enums.EnumEntriesList

@SinceKotlin("1.8")
@ExperimentalStdlibApi
@PublishedApi
internal fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> {
  val v: EnumEntries<E> = EnumEntriesList(object : () -> Array<E> {
    override fun invoke(): Array<E> {
      return entries
    }
  })
  // Reading size makes the list fetch the array here, before it is returned.
  v.size
  return v
}

@SinceKotlin("1.8")
@ExperimentalStdlibApi
@PublishedApi
internal fun <E : Enum<E>> enumEntries(entriesProvider: () -> Array<E>): EnumEntries<E> {
  return EnumEntriesList(entriesProvider)
}
