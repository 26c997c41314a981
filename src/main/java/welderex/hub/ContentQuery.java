/*
 * Package-private interface with a single method that maps a Uri to a Cursor.
 */
package welderex.hub;

import android.database.Cursor;
import android.net.Uri;

interface ContentQuery {
    Cursor query(Uri uri);
}
