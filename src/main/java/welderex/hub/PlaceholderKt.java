/*
 * Holds six static methods with empty bodies, so calling any of them has no effect. Each carries a
 * SinceKotlin marker naming version 1.1, which only affects how Kotlin code may see them.
 */
package welderex.hub;

import kotlin.SinceKotlin;

public final class PlaceholderKt {
    @SinceKotlin
            (
                    version = "1.1"
            )
    public static void placeholderOne() {
    }

    @SinceKotlin
            (
                    version = "1.1"
            )
    public static void placeholderTwo() {
    }

    @SinceKotlin
            (
                    version = "1.1"
            )
    public static void placeholderThree() {
    }

    @SinceKotlin
            (
                    version = "1.1"
            )
    public static void placeholderFour() {
    }

    @SinceKotlin
            (
                    version = "1.1"
            )
    public static void placeholderFive() {
    }

    @SinceKotlin
            (
                    version = "1.1"
            )
    public static void placeholderSix() {
    }
}
