package welderex.hub

import android.database.sqlite.SQLiteDatabase

/**
 * Runs a table's schema statements in order.
 */
object TableSchemaHelper {
    /**
     * A null db runs nothing. Statements run in the order given, so later ones may rely on earlier
     * ones.
     */
    fun execute(db: SQLiteDatabase?, vararg sql: String) {
        sql.forEach { db?.execSQL(it) }
    }
}
