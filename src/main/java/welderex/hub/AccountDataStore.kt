/*
 * Reads and writes the current user's sync data. Each per-user call looks up the logged-in uid at
 * call time and hands it to SyncVersionStore or PageDurationDb, while readSharedValue passes only
 * the given name.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppAccountApi
import org.json.JSONObject

class AccountDataStore{

    companion object AccountDataStoreCompanion {

        //读取当前用户指定uuid的版本记录
        fun readUserValue(uuid: String?): String? {

            // A null uuid returns null without querying the store.
            return uuid?.let {
                SyncVersionStore.queryVersion(
                    WelderexAppAccountApi.getCurrentLoginUserUid(),
                    it
                )
            }
        }

        fun readSharedValue(dbName: String?): String {
            return SyncVersionStore.getTagVersion(dbName)
        }

        //读\写当前用户指定dataTag的数据内容
        fun readUserData(dataTag: String): JSONObject {
            return PageDurationDb.buildHistoryJson(WelderexAppAccountApi.getCurrentLoginUserUid(), dataTag)
        }


        fun writeUserData(
            sdata: JSONObject,
            dataTag: String
        ) {
            PageDurationDb.mergeSyncData(sdata, WelderexAppAccountApi.getCurrentLoginUserUid(), dataTag)
        }
    }
}
