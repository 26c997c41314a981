/*
 * Provides static methods that ignore every argument and return a fixed result: null through a
 * generic return type, 0, or nothing. Each result kind comes in matching parameter shapes: one
 * int; an int, two longs and an object; an int, a long and an object; an int and two objects; an
 * int and four objects; or one object. A call with any of these shapes therefore compiles and has
 * no effect.
 */
package welderex.hub;

import kotlin.SinceKotlin;

@SinceKotlin(version = "1.2")
public class CoroutineStubs
{
    /**
     * The unchecked generic return lets the null be assigned to any reference type. Assigning it
     * where a primitive is expected throws NullPointerException on unboxing.
     */
    public static <T> T nullFromInt(int unused) {
        return null;
    }
    public static <T> T nullFromIntTwoLongs(int unused, long unused2, long unused3, Object unused4) {
        return null;
    }
    public static <T> T nullFromIntLong(int unused, long unused2, Object unused3) {
        return null;
    }
    public static <T> T nullFromIntTwoObjects(int unused, Object unused2, Object unused3) {
        return null;
    }
    public static <T> T nullFromIntFourObjects(int unused, Object unused2, Object unused3, Object unused4, Object unused5) {
        return null;
    }
    public static <T> T nullFromObject(Object unused) {
        return null;
    }
    public static int zeroFromInt(int unused) {
        return 0;
    }
    public static int zeroFromIntTwoLongs(int unused, long unused2, long unused3, Object unused4) {
        return 0;
    }
    public static int zeroFromIntLong(int unused, long unused2, Object unused3) {
        return 0;
    }
    public static int zeroFromIntTwoObjects(int unused, Object unused2, Object unused3) {
        return 0;
    }
    public static int zeroFromIntFourObjects(int unused, Object unused2, Object unused3, Object unused4, Object unused5) {
        return 0;
    }
    public static int zeroFromObject(Object unused) {
        return 0;
    }
    public static void noopInt(int unused) {
    }
    public static void noopObject(Object unused) {
    }
}
