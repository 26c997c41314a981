/*
 * Collects the string and int constants for several SQLite databases: database file names such as
 * user.db and lesson.db, table and column names, CREATE TABLE and ALTER TABLE statements, and a
 * set of short code and timeout values. Nothing here runs SQL. A table-name constant and the name
 * written inside its CREATE statement are separate strings, so renaming a table means changing
 * both. Many composite primary keys include auth, so the same lesson_key or uwid can hold one row
 * per auth value.
 */
package welderex.hub;

public class AppDatabaseSchema {
    /**
     * Unlike the other names here, this one appears in none of the statements below.
     */
    public static final String PERSISTENCE_KEY = "DATA_BASE_PERSISTENCE";
    public static final String MESSAGE_TYPE_COLUMN = "message_type";
    public static final String MESSAGE_FLAG_COLUMN = "message_flag";

    /**
     * The CODE_ constants are short numeric strings, plus a few ints further down, and several
     * share one value: CODE_0_D, CODE_0_P, CODE_0 and others are all "0". An equality check
     * therefore cannot tell which constant produced a value.
     */
    public static final String CODE_0_D = "0";
    public static final String CODE_1_E = "1";
    public static final String CODE_3_C = "3";
    public static final String CODE_2_B = "2";
    public static final String CODE_1_A = "1";
    /**
     * Every column is TEXT, including count, has_done and update_time, so comparisons on them
     * follow text rules unless cast; for example '10' sorts before '9'. The key allows one row per
     * auth, lesson_key and uwid, and a second plain INSERT with the same triple fails.
     */
    public static final String CREATE_LESSON_WORD_TABLE = "create table lesson_word("
            + "auth TEXT"
            + ",lesson_key TEXT"
            + ",uwid TEXT"
            + ",count TEXT"
            + ",has_done TEXT"
            + ",update_time TEXT"
            + ",resv1 TEXT"
            + ",resv2 TEXT"
            + ",resv3 TEXT"
            + ",resv4 TEXT"
            + ",resv5 TEXT"
            + ",PRIMARY KEY (auth,lesson_key,uwid)"
            + ");";
    public static final String LESSON_WORD_TABLE = "lesson_word";
    /**
     * Differs from DOWNLOAD_DB_NAME only in its extension, so the two name different files.
     */
    public static final String DOWNLOAD_DDB_NAME = "download.ddb";
    /**
     * SQLite does not enforce the lengths in VARCHAR(10) or INT(3). status and is_sync get integer
     * affinity. The NOT NULL columns reject an insert that leaves auth, uwid or day unset.
     */
    public static final String CREATE_PLAN_REVIEW_PROGRESS_TABLE = "CREATE TABLE " +
            "plan_review_progress" + "(auth TEXT NOT NULL" + ",uwid VARCHAR(32) NOT NULL" +
            ",day VARCHAR(10) NOT NULL" + ",status INT(3)" + ",is_sync INT(1)" + ",update_time " +
            "VARCHAR(10)" + ",PRIMARY KEY (auth,uwid,day)" + ");";

    public static final String PLAN_REVIEW_PROGRESS_TABLE = "plan_review_progress";
    /**
     * There is no primary key, so inserting the same auth and key twice adds a second row rather
     * than replacing the first, and reads can return several values for one key.
     */
    public static final String CREATE_STUDY_WEB_TABLE = "create table study_web("
            + "auth TEXT"
            + ",key TEXT"
            + ",value TEXT"
            + ");";
    public static final String STUDY_WEB_TABLE = "study_web";
    /**
     * There is no primary key here either. categoryId, sort, desc, selectIndex and type take
     * integer affinity from their INT declarations.
     */
    public static final String CREATE_CATEGORY_FILTER_NEW_TABLE = "CREATE TABLE "
            + "category_filter_new" + "(auth TEXT" + ",categoryId INT(10)" + ",sort INT(1)" +
            ",desc INT(1)" + ",selectIndex INT(6)" + ",type INT(1)" + ");";

    /**
     * Holds one row per lesson_key and auth. progress_index and progress_count are TEXT, so they
     * compare as text unless cast.
     */
    public static final String CREATE_LESSON_PROGRESS_TABLE = "create table lesson_progress("
            + "auth TEXT"
            + ",lesson_key TEXT"
            + ",progress_index TEXT"
            + ",progress_count TEXT"
            + ",resv1 TEXT"
            + ",resv2 TEXT"
            + ",resv3 TEXT"
            + ",resv4 TEXT"
            + ",resv5 TEXT"
            + ",PRIMARY KEY (lesson_key, auth)"
            + ");";

    public static final String LESSON_PROGRESS_TABLE = "lesson_progress";
    public static final String CODE_1_K = "1";
    /**
     * The key order is study_id, uwid, auth, so one study_id can hold many uwid rows for each
     * auth.
     */
    public static final String CREATE_STUDY_TABLE = "create table study("
            + "auth TEXT"
            + ",study_id TEXT"
            + ",uwid TEXT"
            + ",update_time TEXT"
            + ",resv1 TEXT"
            + ",resv2 TEXT"
            + ",resv3 TEXT"
            + ",resv4 TEXT"
            + ",resv5 TEXT"
            + ",PRIMARY KEY (study_id, uwid, auth)"
            + ");";

    public static final String STUDY_TABLE = "study";
    public static final String HISTORY_DB_NAME = "history.db";
    public static final String CODE_1_Q = "1";
    public static final String QUESTION_WEB_TABLE = "question_web";
    public static final String CODE_0_P = "0";
    /**
     * The key is root_id, uwid and auth, so two rows that differ only in id or parent_id conflict.
     * id alone does not identify a row.
     */
    public static final String CREATE_QUESTION_WEB_TABLE = "create table question_web("
            + "auth TEXT"
            + ",root_id TEXT"
            + ",id TEXT"
            + ",parent_id TEXT"
            + ",uwid TEXT"
            + ",update_time TEXT"
            + ",answer TEXT"
            + ",useranswer TEXT"
            + ",status TEXT"
            + ",papername TEXT"
            + ",ktindex TEXT"
            + ",resv1 TEXT"
            + ",resv2 TEXT"
            + ",resv3 TEXT"
            + ",PRIMARY KEY (root_id, uwid, auth)"
            + ");";
    public static final String QUESTION_PROGRESS_TABLE = "question_progress";
    public static final String USER_MESSAGE_TABLE = "user_message";
    /**
     * Like study_web, it is a key/value layout with no primary key, so duplicate keys can
     * accumulate per auth and uwid.
     */
    public static final String CREATE_QUESTION_PROGRESS_TABLE = "create table "
            + "question_progress"
            + "("
            + "auth TEXT"
            + ",uwid TEXT"
            + ",key TEXT"
            + ",value TEXT"
            + ");";
    /**
     * The _COLUMN constants must match the names written inside the CREATE statements; for example
     * DOWNLOAD_URL_COLUMN is durl, the download URL column of package_info.
     */
    public static final String PACKAGE_NAME_COLUMN = "package_name";
    public static final String DOWNLOAD_TYPE_COLUMN = "download_type";
    public static final String PACKAGE_EXTENSION_COLUMN = "package_extension";
    public static final String PACKAGE_SIZE_COLUMN = "package_size";
    public static final String MESSAGE_CONTENT_COLUMN = "message_content";
    public static final String DOWNLOAD_URL_COLUMN = "durl";
    public static final String DSD_URL_COLUMN = "dsd_url";
    public static final String QUESTION_DB_NAME = "question.db";
    public static final String PACKAGE_CRC_COLUMN = "package_crc";
    public static final String PACKAGE_TYPE_COLUMN = "package_type";
    public static final String DICTIONARY_DB_NAME = "dictionary.db";

    /**
     * message_id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns increasing ids and does
     * not reuse the id of a deleted row.
     */
    public static final String CREATE_USER_MESSAGE_TABLE = "CREATE TABLE user_message" + "" +
            "(message_id integer PRIMARY KEY AUTOINCREMENT" + ",message_time TEXT" + ",message_type " +
            "TEXT" + ",message_content TEXT" + ",message_flag TEXT" +
            "" + ",resv1  TEXT" + ",resv2  TEXT" + ",resv3  TEXT" + ")";

    /**
     * The declared type of resv2 and resv3 is the word TEX. SQLite accepts any type name, and
     * since TEX contains none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB, these columns
     * get NUMERIC affinity.
     */
    public static final String CREATE_NETWORK_MAPPING_TABLE = "CREATE TABLE network_mapping" +
            "(net_work_id TEXT PRIMARY KEY" + ",data TEXT" + ",time TEXT" +
            ",resv1 \tTEXT" + ",resv2 \tTEX" + ",resv3 \tTEX" + ")";
    public static final String DOWNLOAD_DB_NAME = "download.db";
    public static final String SYNC_TIME_TABLE = "syncTime";
    /**
     * The table name is spelled categoery, and CATEGORY_TABLE uses the same spelling, so queries
     * through the constant reach it. Because the key is declared INT(7) rather than exactly
     * INTEGER, num is not an alias for the rowid.
     */
    public static final String CREATE_CATEGORY_TABLE = "CREATE TABLE categoery(num INT(7) " +
            "PRIMARY KEY" + "," + "categoryId INT(10)" + ",name TEXT" + ",auth TEXT" + ",version " +
            "VARCHAR(10)" + ",time VARCHAR(10)" + ",count INT(6)" + ",addCount INT(6)" + ",stat " +
            "INT(1)" + ",tableName VARCHAR(10)" + ");";

    /**
     * Holds one row per lesson_key and auth, with has_download stored as text.
     */
    public static final String CREATE_LESSON_DOWNLOAD_TABLE = "create table lesson_download("
            + "auth TEXT"
            + ",lesson_key TEXT"
            + ",has_download TEXT"
            + ",resv1 TEXT"
            + ",resv2 TEXT"
            + ",resv3 TEXT"
            + ",resv4 TEXT"
            + ",resv5 TEXT"
            + ",PRIMARY KEY (lesson_key, auth)"
            + ");";

    public static final String LESSON_DOWNLOAD_TABLE = "lesson_download";
    public static final String HISTORY_TABLE = "history";
    /**
     * uwid is the sole key, so each uwid has one cached row whatever its key text. gzip has
     * integer affinity.
     */
    public static final String CREATE_WORD_TABLE = "CREATE TABLE word" + "(uwid TEXT PRIMARY " +
            "KEY" + ",key TEXT" + ",data TEXT" + ",gzip INT(1)" + ",dataver TEXT" + ",cachetime " +
            "TEXT" + "," + "resv1 TEXT" + ",resv2 TEXT" + ")";
    public static final String WORD_TABLE = "word";
    /**
     * There is no key, so the same id may be stored once per recorded time.
     */
    public static final String CREATE_STATISTICS_TABLE = "CREATE TABLE statistics"
            + "(id TEXT" + ",time TEXT" + ",resv1 TEXT" + ",resv2 TEXT" + ");";
    public static final String STATISTICS_TABLE = "statistics";
    public static final String SCB_DB_NAME = "scb.db";
    public static final String MEMO_DETAIL_TABLE = "memo_detail";
    /**
     * slice_id auto-increments. Sizes and positions are TEXT, so arithmetic on them needs a cast
     * or parsing.
     */
    public static final String CREATE_DOWNLOAD_INFO_SLICE_TABLE = "create table " +
            "download_info_slice" + "(slice_id integer PRIMARY KEY AUTOINCREMENT" + ",slice_package TEXT" + ",slice_name " +
            "TEXT" + ",slice_crc TEXT" + ",slice_md5 TEXT" + ",slice_size TEXT"
            + ",slice_complete_size " + "TEXT" + ",slice_ppos TEXT" + ",slice_pos TEXT" + ",slice_stat " +
            "TEXT" + ",package_type TEXT" + "" + ",resv1  TEXT" + ",resv2  TEXT" + ",resv3  TEXT" + ")";
    /**
     * Matches the _id key column of user_info.
     */
    public static final String ID_COLUMN = "_id";
    public static final String CODE_3_S = "3";
    /**
     * memo_detail as created below already has a type column, so running this on such a table
     * fails with a duplicate column error. It only succeeds on a memo_detail table created without
     * that column.
     */
    public static final String ALTER_MEMO_DETAIL_ADD_TYPE = "ALTER TABLE memo_detail ADD type TEXT;";
    public static final String DOMAIN_IP_COLUMN = "domain_ip";
    public static final String CODE_2_R = "2";
    /**
     * These codes are ints, not strings. CODE_1_R holds 4 despite its name.
     */
    public static final int CODE_INT_5_S = 5;
    public static final int CODE_0_E = 0;
    public static final int CODE_1_F = 1;
    public static final String LOGIN_TIME_COLUMN = "login_time";
    public static final String CODE_0_U1 = "0";
    public static final String PLAY_SOUND_LIST_TABLE = "play_sound_list";
    public static final String CERT_COLUMN = "cert";
    public static final String CODE_1_M = "1";
    public static final String UID_COLUMN = "uid";
    public static final int CODE_2_P = 2;
    public static final int CODE_1_R = 4;
    public static final String PACKAGE_MD5_COLUMN = "package_md5";
    /**
     * server_id auto-increments. The leading space in ", server_url" does not change the column
     * name.
     */
    public static final String CREATE_SERVER_INFO_TABLE = "create table server_info("
            + "server_id integer PRIMARY KEY AUTOINCREMENT"
            + ",server_pack TEXT"
            + ", server_url TEXT"
            + ",package_type TEXT"
            + ",resv1  TEXT"
            + ",resv2  TEXT"
            + ",resv3  TEXT"
            + ")";

    public static final String SDK_REQUEST_DATA_COLUMN = "sdk_request_data";
    /**
     * word uses COLLATE NOCASE, so word = 'Apple' also matches 'apple' for ASCII letters. uwid is
     * the key, so each uwid appears once.
     */
    public static final String CREATE_HISTORY_TABLE = "CREATE TABLE history"
            + "(uwid TEXT primary key" + ",word TEXT COLLATE NOCASE" + ",status INT(1)" + ",addtime INT(8)" + ");";
    public static final String SDK_REQUEST_TYPE_COLUMN = "sdk_request_type";
    public static final String AUTHORITY_COLUMN = "authority";
    public static final String TEMP_PATH_COLUMN = "temppath";
    /**
     * key compares without ASCII case, like history.word. uwid is limited only by declaration, not
     * by SQLite.
     */
    public static final String CREATE_MEMO_DETAIL_TABLE = "CREATE TABLE memo_detail"
            +
            "(uwid VARCHAR(32) PRIMARY KEY" + ",key TEXT COLLATE NOCASE" + ",data TEXT" + ",type " +
            "TEXT" + ",comment1 TEXT" + ",comment2 TEXT" + ",comment3 TEXT" + ",comment4 TEXT);";
    public static final String IS_BUY_COLUMN = "isbuy";
    public static final String SDK_REQUEST_USER_COLUMN = "sdk_request_user";
    public static final String LOGIN_TYPE_COLUMN = "login_type";
    public static final String LESSON_TABLE = "lesson";
    public static final String CREATE_LESSON_TABLE = "create table lesson("
            + "auth TEXT"
            + ",lesson_key TEXT"
            + ",has_done TEXT"
            + ",update_time TEXT"
            + ",resv1 TEXT"
            + ",resv2 TEXT"
            + ",resv3 TEXT"
            + ",resv4 TEXT"
            + ",resv5 TEXT"
            + ",PRIMARY KEY (lesson_key, auth)"
            + ");";
    /**
     * auth is the primary key, so each auth has a single sync row, and a second plain INSERT for
     * it fails.
     */
    public static final String CREATE_SYNC_TIME_TABLE = "CREATE TABLE syncTime" + "(auth TEXT " +
            "PRIMARY key" + ",time TEXT" + ",version VARCHAR(10)" + ");";
    public static final String CODE_0_H = "0";
    public static final String CODE_1_V1 = "1";
    public static final String DATA_COLUMN = "data";
    public static final String CATEGORY_FILTER_NEW_TABLE = "category_filter_new";

    public static final String CODE_0 = "0";
    public static final String BIND_PHONE_COLUMN = "bindphone";
    public static final String PACKAGE_INFO_TABLE = "package_info";
    public static final String CODE_0_J = "0";
    public static final String SLICE_ID_COLUMN = "slice_id";
    public static final String USER_CERT_INFO_TABLE = "user_cert_info";
    /**
     * uid is declared integer PRIMARY KEY, so it aliases the rowid. cert_time is declared long, a
     * name with none of SQLite's affinity keywords, so it gets NUMERIC affinity.
     */
    public static final String CREATE_USER_CERT_INFO_TABLE = "create table user_cert_info("
            + "uid integer PRIMARY KEY"
            + ",cert text"
            + ",cert_time long"
            + ");";
    public static final String ORDER_INFO_TABLE = "order_info";
    /**
     * There is no key, so the same orderid can be stored more than once.
     */
    public static final String CREATE_ORDER_INFO_TABLE = "create table order_info("
            + "orderid text"
            + ",ordertype text"
            + ");";
    public static final String NET_WORK_ID_COLUMN = "net_work_id";
    public static final String OPENID_COLUMN = "openid";
    /**
     * _id auto-increments, and every other column is text, including isbuy and login_time.
     */
    public static final String CREATE_USER_INFO_TABLE = "create table user_info"
            + "(_id " + "integer PRIMARY KEY AUTOINCREMENT"
            + ",user_name text"
            + ",auth text"
            + ",login_time text"
            + ",uid text"
            + ",openid text"
            + ",login_type text"
            + ",password text"
            + ",authority text"
            + ",isbuy text"
            + ",bindphone text"
            + ");";
    public static final String DOMAIN_NAME_COLUMN = "domain_name";
    public static final String CATEGORY_TABLE = "categoery";
    public static final String SDK_REQUEST_LOG_TABLE = "sdk_request_log";
    public static final String SDK_REQUEST_ID_COLUMN = "sdk_request_id";
    public static final String SLICE_MD5_COLUMN = "slice_md5";
    public static final String PASSWORD_COLUMN = "password";
    public static final String SERVER_INFO_TABLE = "server_info";
    public static final String CREATE_SDK_REQUEST_LOG_TABLE = "CREATE TABLE sdk_request_log"
            + "(" + "sdk_request_id integer PRIMARY KEY AUTOINCREMENT"
            + ",sdk_request_type TEXT"
            + ",sdk_request_user "
            + "TEXT"
            + ",sdk_request_data TEXT"
            + ",resv1 TEXT"
            + ",resv2 TEXT"
            + ",resv3 TEXT"
            + ");";
    /**
     * Like the type ALTER, this fails on a memo_detail table that already has the data column,
     * which the CREATE statement above includes.
     */
    public static final String ALTER_MEMO_DETAIL_ADD_DATA = "ALTER TABLE memo_detail ADD data TEXT;";
    public static final String USER_INFO_TABLE = "user_info";
    public static final String NETWORK_DOMAIN_TABLE = "network_domain";
    /**
     * It shares the net_work_id column name with network_mapping but has no key, so one
     * net_work_id can hold several domain rows. resv2 and resv3 get NUMERIC affinity as in
     * network_mapping.
     */
    public static final String CREATE_NETWORK_DOMAIN_TABLE = "CREATE TABLE network_domain" +
            "(net_work_id TEXT" + ",domain_name TEXT" + ",domain_ip TEXT" +
            ",resv1 \tTEXT" + ",resv2 \tTEX" + ",resv3 \tTEX" + ")";
    public static final String TIME_COLUMN = "time";
    public static final String CITYID_DB_NAME = "cityid.db";
    public static final String USER_CITYID_TABLE = "user_cityid";
    /**
     * ip is the primary key, so each ip holds one cityid/countryid pair.
     */
    public static final String CREATE_USER_CITYID_TABLE = "create table user_cityid("
            + "ip TEXT PRIMARY KEY "
            + ",cityid TEXT"
            + ",countryid TEXT"
            + ");";

    public static final String USER_NAME_COLUMN = "user_name";
    public static final String SLICE_PPOS_COLUMN = "slice_ppos";
    public static final String SERVER_URL_COLUMN = "server_url";
    public static final String MESSAGE_ID_COLUMN = "message_id";
    public static final String MESSAGE_TIME_COLUMN = "message_time";
    public static final String LESSON_DB_NAME = "lesson.db";
    public static final String CERT_TIME_COLUMN = "cert_time";
    public static final String DOWNLOAD_INFO_SLICE_TABLE = "download_info_slice";
    public static final String SLICE_PACKAGE_COLUMN = "slice_package";
    public static final String SLICE_NAME_COLUMN = "slice_name";
    public static final String SLICE_CRC_COLUMN = "slice_crc";
    public static final String NETWORK_MAPPING_TABLE = "network_mapping";
    public static final String SERVER_ID_COLUMN = "server_id";
    public static final String SLICE_SIZE_COLUMN = "slice_size";
    public static final String SERVER_PACK_COLUMN = "server_pack";
    public static final String SLICE_COMPLETE_SIZE_COLUMN = "slice_complete_size";
    public static final String AUTH_COLUMN = "auth";
    public static final String USER_DB_NAME = "user.db";
    /**
     * download_type is integer, while package_size and the checksums are TEXT.
     */
    public static final String CREATE_PACKAGE_INFO_TABLE = "create table package_info"
            + "(package_id integer PRIMARY KEY AUTOINCREMENT"
            + ",package_name TEXT"
            + ",download_type integer"
            + ",package_extension TEXT"
            + ",package_size TEXT"
            + ",temppath TEXT"
            + ",durl TEXT"
            + ",dsd_url TEXT"
            + ",package_md5 TEXT"
            + ",package_crc TEXT"
            + ",package_type TEXT"
            + ",resv1  TEXT"
            + ",resv2  TEXT"
            + ",resv3  TEXT"
            + ")";

    public static final String STATISTICS_DB_NAME = "statistics.db";
    public static final String SLICE_STAT_COLUMN = "slice_stat";
    public static final String SLICE_POS_COLUMN = "slice_pos";
    public static final String STUDY_DB_NAME = "study.db";
    public static final String CODE_2_W = "2";

    /**
     * The key is (date, uwid), so each uwid has one count per date.
     */
    public static final String CREATE_PLAY_SOUND_LIST_TABLE = "create table play_sound_list("
            + "date TEXT"
            + ",uwid TEXT"
            + ",count integer"
            + ",resv1 TEXT"
            + ",resv2 TEXT "
            + ",PRIMARY KEY (date, uwid)"
            + ");";
    public static final String CODE_0_U = "0";

    /**
     * The key num is INT(7), not INTEGER, so it is not a rowid alias and must be supplied on
     * insert or left NULL.
     */
    public static final String CREATE_FAMILIAR_TABLE = "CREATE TABLE familiar(num INT(7) PRIMARY KEY,auth TEXT,uwid VARCHAR(32),time VARCHAR(10),level INT(1),stat INT(1));";
    public static final String CODE_1_V = "1";
    public static final String FAMILIAR_TABLE = "familiar";
    /**
     * Starts at "(" with no table name, so it is meant to follow "CREATE TABLE " plus a name; for
     * example "CREATE TABLE t" plus this suffix creates t keyed by uwid.
     */
    public static final String TABLE_SUFFIX_STAT = "(uwid VARCHAR(32) PRIMARY KEY,time VARCHAR(10),stat INT(1),crt_time VARCHAR(10));";
    public static final String CODE_0_L = "0";
    /**
     * Both timeout values are strings, so they must be parsed before any arithmetic. Their units
     * are not stated here.
     */
    public static final String TIMEOUT_1000 = "1000";
    public static final String TIMEOUT_3000000 = "3000000";
    public static final int CODE_INT_3_Q = 3;
    public static final int CODE_INT_1_O = 1;
    public static final String CODE_1_I = "1";
    public static final String CODE_2_N = "2";

}
