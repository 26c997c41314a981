/*
 * Stand-in for SQLCipher's cursor type (net.sqlcipher), whose native library can't load on the
 * JVM: the cursor of the stand-in database, an Android cursor.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
