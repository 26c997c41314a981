/*
 * Holds the SQLite table names and their CREATE statements; IF NOT EXISTS lets each statement run
 * on every open without failing on a table that already exists.
 */
package welderex.hub

class DbTables {
    companion object {
        const val KV_TABLE_NAME = "table_framework_kv_0000"
        /**
         * Rows are unique per (type, key) pair, so the same key may appear once under each type.
         */
        const val CREATE_KV_TABLE_SQL = "CREATE TABLE IF NOT EXISTS $KV_TABLE_NAME(" +
                "key TEXT," +
                "value TEXT," +
                "type TEXT," +
                "PRIMARY KEY (type,key) );"

        const val RESOURCE_TABLE_NAME = "table_app_resource_info"
        const val CREATE_RESOURCE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS $RESOURCE_TABLE_NAME(" +
                "res_group TEXT NOT NULL," +
                "res_key_md5 TEXT NOT NULL," +
                "res_key TEXT," +
                "res_value_md5 TEXT," +
                "res_value BLOB," +
                "PRIMARY KEY (res_group,res_key_md5) );"
    }
}
