/*
 * Collects the CREATE TABLE and CREATE INDEX statements for the app's SQLite tables as
 * compile-time constants, with each table name interpolated into its own statement so the two stay
 * in step. Every statement uses IF NOT EXISTS, so running it against a database that already has
 * that table or index does nothing. Composite primary keys decide which rows count as duplicates,
 * for example one order row per (uid, grant) pair.
 */
package welderex.hub

class DatabaseSchema {
    companion object {
        //user account info
        const val userTableName = "table_framework_user_0000"
        /**
         * uid is the only primary key column, so a second row with the same uid collides; every
         * other column is nullable text or integer.
         */
        const val userTableSql = "CREATE TABLE IF NOT EXISTS $userTableName(uid TEXT,openid TEXT,username TEXT,name TEXT,password TEXT,nickname TEXT,accountType integer,auth TEXT,mobile TEXT,email TEXT,mobile_binding TEXT,refresh TEXT,type integer,loginTime TEXT,iconUrl TEXT,thirdpart TEXT,haspwd TEXT,gender TEXT,birth TEXT,grade TEXT,province TEXT,city TEXT,district TEXT,school TEXT,education TEXT,extra TEXT,PRIMARY KEY (uid) )"

        //账户资源权益表
        const val orderTableName = "table_order_info"
        const val orderTableSql = "CREATE TABLE IF NOT EXISTS $orderTableName(grant TEXT,card TEXT,mob TEXT,uid TEXT,order_id TEXT,cert TEXT,expire LONG,modify_time TEXT,create_time TEXT,dest TEXT,ettl LONG,eperiod BOOLEAN,status integer,PRIMARY KEY (uid,grant) )"
        private const val orderIndexName = orderTableName + "_index"
        /**
         * Indexes grant on its own, because the primary key (uid, grant) leads with uid and does
         * not serve lookups by grant alone.
         */
        const val orderIndexSql = "CREATE INDEX IF NOT EXISTS $orderIndexName on $orderTableName(grant);"

        //同步版本表
        const val syncVersionTableName = "table_sync_data_version_info"
        const val syncVersionTableSql = "CREATE TABLE IF NOT EXISTS $syncVersionTableName(uid TEXT,serverTag TEXT,version TEXT,modify_time TEXT,PRIMARY KEY (uid,serverTag) );"

        //反馈消息表
        const val feedbackTableName = "table_feedback_message"
        const val feedbackTableSql = "CREATE TABLE IF NOT EXISTS $feedbackTableName(message_id integer PRIMARY KEY AUTOINCREMENT,message_time TEXT,message_type TEXT,message_content TEXT,message_flag TEXT,resv1  TEXT,resv2  TEXT,resv3  TEXT)"
        private const val feedbackIndexName = feedbackTableName + "_index"
        const val feedbackIndexSql = "CREATE INDEX IF NOT EXISTS $feedbackIndexName on $feedbackTableName(message_time);"

        //page during table
        const val pageDuringTableName = "table_page_during_info"
        private const val pageDuringIndexName = pageDuringTableName + "_index"
        /**
         * There is no primary key here, so repeated rows with the same uid, type and state are all
         * kept; the index below serves lookups by uid, by uid and type, or by all three.
         */
        const val pageDuringTableSql = "CREATE TABLE IF NOT EXISTS $pageDuringTableName(uid TEXT,duration long,zero_time long,type INTEGER,state INTEGER,modify_time long);"
        const val pageDuringIndexSql = "CREATE INDEX IF NOT EXISTS $pageDuringIndexName on $pageDuringTableName(uid,type,state);"

        //operation ad info
        const val adTableName = "table_operation_ad_info"
        const val adTableSql = "CREATE TABLE IF NOT EXISTS $adTableName(nid long PRIMARY KEY NOT NULL,type integer,weight integer,show_count integer DEFAULT 0,click_count integer DEFAULT 0,last_time long DEFAULT 0,data TEXT NOT NULL);"

        //learning record info
        const val learningRecordTableName = "table_learning_record_info"
        /**
         * Six of the nine columns form the key, so rows that differ only in content, state or
         * modify_time collide; the DEFAULT 0 values let inserts omit uwid, status and content.
         */
        const val learningRecordTableSql = "CREATE TABLE IF NOT EXISTS $learningRecordTableName(uid TEXT,gid TEXT,type INT,zero_time LONG,uwid TEXT DEFAULT 0,status TEXT DEFAULT 0,content TEXT DEFAULT 0,state INT,modify_time LONG,PRIMARY KEY (uid,gid,type,zero_time,uwid,status));"

        //module info
        const val homeModuleTableName = "table_home_module_info"
        const val homeModuleTableSql = "CREATE TABLE IF NOT EXISTS $homeModuleTableName(uid TEXT,dtype INTEGER,state INTEGER,modify_time long,PRIMARY KEY (uid,dtype) );"

        const val fourCode = "4"
        const val threeValue = "3"
        const val twoValue = "2"
        const val minusOneValue = "-1";
        const val zeroValue = "0"
    }
}
