/*
 * Holds SQL text for two SQLite tables: one with an autoincrement sid and an index on ts, and one
 * key/value table holding a single row per (domain, key) pair.
 */
package welderex.hub

class AusSchema {
    companion object {
        const val ausTableName = "table_framework_aus_0000"
        const val ausTableSql =
            "CREATE TABLE IF NOT EXISTS $ausTableName(sid INTEGER PRIMARY KEY AUTOINCREMENT,domain TEXT,label TEXT NOT NULL,ts LONG NOT NULL);"
        /**
         * The index name comes from the table name, giving table_framework_aus_0000_index.
         */
        private const val ausIndexName = ausTableName + "_index"
        const val ausIndexSql = "CREATE INDEX IF NOT EXISTS $ausIndexName on $ausTableName(ts);"

        const val ausSecondTableName = "table_framework_aus_0001"
        const val ausSecondTableSql =
            "CREATE TABLE IF NOT EXISTS $ausSecondTableName(key TEXT,value TEXT,domain TEXT,PRIMARY KEY (domain,key) );"

        const val tenThousandValue = "10000"
        const val tenThousandOneValue = "10001"
    }
}
