/*
 * Manages on-device lexicon files. Compressed archives (.adgz or .dgz) are taken from assets or
 * from download locations, copied into a download/ directory, and converted by LocalADict into
 * installed files under data/. Installed lexicons and hdb files are then loaded into memory
 * objects. Hash checks remove stale installed copies so the decompress methods rebuild them, and
 * the load methods decompress on demand when a file is missing. State is shared through the data/
 * and download/ paths, a cached-hash preference, and AppResourceManager, which issues ids and
 * releases loaded dicts; most mutating and loading methods are @Synchronized on the companion
 * object.
 */
package welderex.hub

import androidx.annotation.WorkerThread
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppLexiconApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.lexicon.dao.DaoAppLocalHdb
import com.welderex.log.api.WelderexLogApi
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 本地词库管理
class LexiconRepo {

    // 本地词库管理器
    companion object LexiconManager {

        /**
         * Computed once on first use; classTag below returns it as the log tag, which is
         * "LexiconRepo".
         */
        private val simpleName by lazy { LexiconRepo::class.java.simpleName }

        // assets中词库文件哈希与已缓存版本不一致时，将已解压的旧版本文件删除，以便下次解压安装。
        fun checkLexiconUpdateToDate2(assetPath: String) {
            // For an assetPath of "ciku/foo.adgz", this gives "foo.adgz", which keys the cached
            // hash, while the installed file checked below is data/foo.
            val filename: String = assetPath.substringAfterLast('/')
            // 已缓存的assets词库版本
            val cachedHashKey by FrameworkPrefDelegate("00683_" + JsonCheck.toMd5(filename), "")
            val nowVersion: String = WelderexAppFileApi.getFileQuickHash(AppBaseApplication.getContext(), assetPath = assetPath, sampleSize = 64)
            if (cachedHashKey.isNotEmpty()) {
                // 存在缓存版本时与当前assets词库版本进行对比
                if (cachedHashKey != nowVersion) { // 1.词库文件版本是否最新？
                    // 2.若不是则删除旧版已解压词库文件
                    WelderexLogApi.nLog("[init] checkLexiconUpdateToDate() assetPath=$assetPath filename=$filename nowVersion=$nowVersion cachedVersion=$cachedHashKey has-new.")
                    // Only the ".adgz" suffix is removed, matching how decompressLexicon2 names
                    // the installed file for adgz archives.
                    val cikuName = assetPath.substringAfterLast('/').replace(".adgz", "")
                    val file = File( WelderexAppFileApi.getFileStoragePath("data/"), cikuName)
                    if (file.exists()) {
                        WelderexLogApi.nLog("[init] checkLexiconUpdateToDate() assetPath=$assetPath filename=$cikuName delete file=${file.absolutePath}.")
                        // After the installed copy is deleted, isLexiconHasInstall2 reports false
                        // and the next decompress call converts the archive again.
                        WelderexAppFileApi.deleteFileOrDir(file.absolutePath)
                    }
                } else { // 是最新版词库文件无需更新
                    WelderexLogApi.dLog("[init] checkLexiconUpdateToDate() assetPath=$assetPath filename=$filename nowVersion=$nowVersion is-update-to-date.")
                }
            }
        }

        /**
         * Coroutine counterpart of decompressAssetsLexicons2: it lists the asset directory on the
         * IO dispatcher, launches one job per file, and suspends until all have finished. A null
         * directory is logged and returns without work.
         */
        @WorkerThread
        suspend fun blockDecompressAssets(assetsDir: String?, callback: ((p: Int, size: Int) -> Unit)? = null) {
            if (assetsDir == null) {
                WelderexLogApi.eLog("blockDecompressAssetsLexicons() failed assetsDir=null!")
                return
            }
            try {
                withContext(Dispatchers.IO) {
                    val assetManager = AppBaseApplication.getContext().assets
                    // The listing call is given the directory without a trailing separator, so
                    // "ciku/" becomes "ciku".
                    val ss = assetManager.list(
                        if (assetsDir.endsWith(File.separator)) assetsDir.substring(
                            0,
                            assetsDir.length - 1
                        ) else assetsDir
                    )
                    WelderexLogApi.nLog("blockDecompressAssetsLexicons() assetsDir=$assetsDir assetFiles count=${ss?.size ?: 0}")
                    if (ss != null) {
                        // 每个词库文件并发解压，全部完成后返回
                        val workFlow = mutableListOf<Job>()
                        ss.forEachIndexed { index, assetFile ->
                            val cikuName = assetFile.replace(".adgz", "").replace(".dgz", "")
                            workFlow.add(launch {
                                // Every job calls the @Synchronized decompressLexicon2, so the
                                // conversions hold the companion lock one at a time even though
                                // the jobs are launched together.
                                decompressLexicon2(
                                    true,
                                    assetsDir,
                                    cikuName,
                                    assetFile.endsWith(".adgz")
                                )
                                // Runs on an IO thread after that file's job. Index is the file's
                                // position in the listing, not a completion count, so callbacks
                                // can arrive out of order, for example (2,3) before (0,3).
                                callback?.invoke(index, ss.size)
                            })
                        }
                        // A child job that throws fails the withContext scope and cancels its
                        // siblings, and the exception reaches the catch below, where it is only
                        // logged.
                        workFlow.joinAll()
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(classTag, e)
            }
        }

        /**
         * Serial version of the asset decompression. Each file is converted in listing order, and
         * the callback follows each one, so three files report (0,3), (1,3) and (2,3). A failed
         * conversion is not reported to the callback and does not stop the loop.
         */
        @Synchronized
        fun decompressAssetsLexicons2(assetsDir: String?, callback: ((p: Int, size: Int) -> Unit)? = null) {
            if (assetsDir == null) {
                WelderexLogApi.eLog("decompressAssetsLexicons() failed assetsDir=null!")
                return
            }
            try {
                val assetManager = AppBaseApplication.getContext().assets;
                val ss = assetManager.list(if (assetsDir.endsWith(File.separator)) assetsDir.substring(0, assetsDir.length - 1) else assetsDir)
                WelderexLogApi.nLog("decompressAssetsLexicons() assetsDir=$assetsDir assetFiles count=${ss?.size ?: 0}")
                if(ss != null) {
                    ss.forEachIndexed { index, assetFile ->
                        decompressLexicon2(
                            true, assetsDir,
                            assetFile.replace(".adgz", "").replace(".dgz", ""),
                            assetFile.endsWith(".adgz")
                        )
                        callback?.invoke(index, ss.size)
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(classTag, e)
            }
        }

        // 将assets中的hdb文件拷贝到本地data/目录，已存在的跳过
        @Synchronized
        fun decompressAssetsHdbs2(assetsDir: String, callback: ((p: Int, size: Int) -> Unit)? = null) {
            try {
                val assetManager = AppBaseApplication.getContext().assets;
                val ss = assetManager.list(if (assetsDir.endsWith(File.separator)) assetsDir.substring(0, assetsDir.length - 1) else assetsDir)
                WelderexLogApi.nLog("decompressAssetsHdbs() assetsDir=$assetsDir assetFiles count=${ss?.size ?: 0}")
                if(ss != null) {
                    val localHdbDir =  WelderexAppFileApi.getFileStoragePath("data/")
                    ss.forEachIndexed { index, assetFile ->
                        val assetsFile2 = (if (assetsDir.endsWith(File.separator)) assetsDir else assetsDir + File.separator) + assetFile;
                        // The local path is formed by appending the asset name directly to the
                        // data/ storage path.
                        val localFile2 = localHdbDir + assetFile;
                        if(!WelderexAppFileApi.isFileExist(localFile2)) {
                            // A failed copy is only logged, and the callback below still fires for
                            // that index.
                            val result = WelderexAppFileApi.copyAssetsFile( assetsFile2, localFile2)
                            WelderexLogApi.nLog("decompressAssetsHdbs() assetsDir=$assetsDir srcName=$assetFile copyAssetsFile to ${localHdbDir}$assetFile result=$result")
                        } else {
                            WelderexLogApi.nLog("decompressAssetsHdbs() $assetsFile2 decompress to $localFile2 file has exist")
                        }
                        // Fires for both copied and skipped files, so the caller sees one call per
                        // listed asset.
                        callback?.invoke(index, ss.size)
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(classTag, e)
            }
        }

        @Synchronized
        fun decompressLexicon2(fromAssets: Boolean, assetsDir: String?, cikuName: String?, adgz: Boolean = true, force: Boolean = false): Boolean {
            if(cikuName == null || cikuName.isEmpty()) {
                WelderexLogApi.eLog("decompressAssetsLexicons() failed cikuName=null!")
                return false;
            }
            // Runs before any file check, so a loaded dict for this name is released even when the
            // existing file ends up being kept.
            AppResourceManager.instance.releaseADict(cikuName)
            val startTime = System.currentTimeMillis()
            val destDir = WelderexAppFileApi.getFileStoragePath("data/")
            if(destDir.isNullOrEmpty()) {
                WelderexLogApi.eLog("decompressLexicon() failed destDir=$destDir!")
                return false
            }
            if(!WelderexAppFileApi.isFileExist(destDir)) {
                WelderexLogApi.wLog("decompressLexicon() destDir $destDir is not exist and mkdirs result=${ File(destDir).mkdirs() }");
            }
            val destFile = "${destDir}$cikuName"
            // Existing installs are reused unless force is true, so callers that need a rebuild
            // must pass force or delete the installed file first.
            if (!WelderexAppFileApi.isFileExist( destFile) || force) {
                val fileName = "${cikuName}${if (adgz) { ".adgz" } else { ".dgz" } }";
                val sourceFile = if(fromAssets) {
                    // With assetsDir "ciku" and cikuName "foo" plus adgz true, this gives
                    // "ciku/foo.adgz", copied to download/foo.adgz.
                    val assetsFile = (if(!assetsDir.isNullOrEmpty() && assetsDir.endsWith(File.separator)) assetsDir else assetsDir + File.separator) + fileName;
                    val localFile = WelderexAppFileApi.getFileStoragePath("download/") + fileName;
                    // A copy already in download/ is reused instead of being copied from assets
                    // again.
                    if(!WelderexAppFileApi.isFileExist( localFile)) {
                        // 拷贝至download/目录下
                        val result = WelderexAppFileApi.copyAssetsFile( assetsFile, localFile)
                        WelderexLogApi.nLog("decompressLexicon() assetsDir=$assetsDir cikuName=$cikuName copyAssetsFile to $localFile result=$result")
                        if(!result) { return false; }
                    }
                    localFile
                } else {
                    // For downloaded archives the app's download/ directory is tried first, and
                    // the external Download directory is used only when the file is missing there
                    // and that directory is known.
                    var internalSubPath = WelderexAppFileApi.getFileStoragePath("download/") + fileName;
                    if(!WelderexAppFileApi.isFileExist( internalSubPath)) {
                        // 内部download/下不存在时改用外部Download目录
                        if(!WelderexAppFileApi.getExternalDownloadDir().isNullOrEmpty()) {
                            internalSubPath = WelderexAppFileApi.getExternalDownloadDir() + File.separator + fileName
                        }
                    }
                    internalSubPath
                }
                if(!WelderexAppFileApi.isFileExist( sourceFile)) return false
                // The current atype id and a fresh lexicon id from AppResourceManager are passed
                // to the converter, which writes destFile from sourceFile.
                val result = LocalADict( sourceFile, destFile, WelderexAppEnvApi.getAtypeId(), AppResourceManager.instance.nextLexiconId() )
                    .convertDict2()
                WelderexLogApi.nLog("decompressLexicon() $sourceFile decompress to $destFile result=$result")
                if(!result) return false
            }
            WelderexLogApi.nLog(" decompressLexicon() time: ${System.currentTimeMillis() - startTime}")
            return true
        }

        /**
         * Checks only the app's download/ directory. An archive present only in the external
         * Download directory, which decompressLexicon2 can still use, reports false here.
         */
        fun isLexiconHasDownload2(cikuName: String?, adgz: Boolean): Boolean {
            if (cikuName == null || cikuName.isEmpty()) {
                WelderexLogApi.eLog("isLexiconHasDownload() failed cikuName=null!")
            } else {
                val destFilePath = WelderexAppFileApi.getFileStoragePath("download/") + "$cikuName${if(adgz) ".adgz" else ".dgz"}"
                try {
                    if(File(destFilePath).exists())
                        return true;
                } catch (e: Exception) {
                    WelderexLogApi.exception(classTag, e)
                }
            }
            return false;
        }

        /**
         * Installed means data/<cikuName> exists, the same path decompressLexicon2 writes and
         * checkLexiconUpdateToDate2 deletes.
         */
        fun isLexiconHasInstall2(cikuName: String?): Boolean {
            if (cikuName == null || cikuName.isEmpty()) {
                WelderexLogApi.eLog("isLexiconHasInstall() failed cikuName=null!")
            } else {
                val destFilePath = WelderexAppFileApi.getFileStoragePath("data/") + cikuName
                try {
                    if(File(destFilePath).exists())
                        return true;
                } catch (e: Exception) {
                    WelderexLogApi.exception(classTag, e)
                }
            }
            return false;
        }

        /**
         * Releases the loaded dict before deleting so no in-memory instance is left referring to
         * the file. It returns File.delete's result, which is false when the file was already
         * absent.
         */
        fun deleteInstalledLexicon2(cikuName: String?): Boolean {
            if (cikuName == null || cikuName.isEmpty()) {
                WelderexLogApi.eLog("deleteInstalledLexicon() failed cikuName=null!")
            } else {
                WelderexLogApi.nLog("deleteInstalledLexicon() release cikuName=$cikuName and delete")
                AppResourceManager.instance.releaseADict(cikuName)
                val destFilePath = WelderexAppFileApi.getFileStoragePath("data/") + cikuName
                try {
                    return File(destFilePath).delete();
                } catch (e: Exception) {
                    WelderexLogApi.exception(classTag, e)
                }
            }
            return false;
        }

        fun isHdbHasInstall2(hdbFileName: String?): Boolean {
            if (hdbFileName == null || hdbFileName.isEmpty()) {
                WelderexLogApi.eLog("isHdbHasInstall() failed hdbFileName=null!")
            } else {
                val destFilePath = WelderexAppFileApi.getFileStoragePath("data/") + hdbFileName
                try {
                    if(File(destFilePath).exists())
                        return true;
                } catch (e: Exception) {
                    WelderexLogApi.exception(classTag, e)
                }
            }
            return false;
        }

        /**
         * No AppResourceManager release call is made here, unlike deleteInstalledLexicon2.
         */
        fun deleteInstalledHdb2(hdbFileName: String?): Boolean {
            if (hdbFileName == null || hdbFileName.isEmpty()) {
                WelderexLogApi.eLog("deleteInstalledLexicon() failed hdbFileName=null!")
            } else {
                WelderexLogApi.nLog("deleteInstalledHdb() release hdbFileName=$hdbFileName and delete")
                val destFilePath = WelderexAppFileApi.getFileStoragePath("data/") + hdbFileName
                try {
                    return File(destFilePath).delete();
                } catch (e: Exception) {
                    WelderexLogApi.exception(classTag, e)
                }
            }
            return false
        }

        @Synchronized
        fun loadLexiconForAdgz2(cikuPath: String?): LocalADict? {
            if(cikuPath == null || cikuPath.isEmpty()) {
                WelderexLogApi.eLog("loadLexiconForAdgz() failed cikuPath=null!")
                return null
            }
            try {
                if (File(cikuPath).exists()) {
                    val dict = LocalADict(null, cikuPath, 0, AppResourceManager.instance.nextLexiconId() )
                    val init = dict.initDict2()
                    WelderexLogApi.nLog("loadLexiconForAdgz() $cikuPath initDict()=$init")
                    if(init) {
                        return dict
                    } else {
                        WelderexLogApi.nLog("loadLexiconForAdgz() $cikuPath initDict() failed destFile is exist!")
                    }
                } else {
                    WelderexLogApi.nLog("loadLexiconForAdgz() $cikuPath initDict() failed destFile not exist!")
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(classTag, e)
            }
            return null
        }

        // 加载安装adgz新词库，对于首次使用的未解压的增加解压流程。
        @Synchronized
        fun loadLexiconAutoDecompressForAdgz2(cikuName: String?, assetsDir: String = "ciku/"): LocalADict? {
            if(cikuName == null || cikuName.isEmpty()) {
                WelderexLogApi.eLog("loadLexiconForAdgz() failed cikuName=null!")
                return null
            }
            try {
                val destFilePath = WelderexAppFileApi.getFileStoragePath("data/") + cikuName
                val destFile = File(destFilePath)
                if (!destFile.exists()) {
                    // 先从已下载文件解压，失败再从assets解压
                    val internalUploadSuccess = decompressLexicon2(false, null, cikuName, true)
                    val decompressStatus = if (!internalUploadSuccess) {
                        decompressLexicon2( true, assetsDir, cikuName, true)
                    } else {
                        internalUploadSuccess
                    }
                    WelderexLogApi.nLog("loadLexiconAutoDecompressForAdgz() $destFilePath decompressStatus=$decompressStatus")
                }
                // Checked again after the install attempt, because File.exists queries the disk
                // each time.
                if (destFile.exists()) {
                    // Unlike loadLexiconForAdgz2, this passes the current atype id instead of 0.
                    val dict = LocalADict(null, destFilePath, WelderexAppEnvApi.getAtypeId(), AppResourceManager.instance.nextLexiconId() )
                    val init = dict.initDict2()
                    WelderexLogApi.nLog("loadLexiconForAdgz() $destFilePath initDict()=$init")
                    if(init) {
                        return dict
                    } else {
                        WelderexLogApi.nLog("loadLexiconForAdgz() $destFilePath initDict() failed destFile is exist!")
                    }
                } else {
                    WelderexLogApi.nLog("loadLexiconForAdgz() $destFilePath initDict() failed destFile not exist!")
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(classTag, e)
            }
            return null
        }

        /**
         * Only starts the download under the name taken from the URL. cikuName is used just for
         * logging, and installing the file is left to other code.
         */
        fun downloadAndInstallCiku2(downloadUrl: String?) {
            if(downloadUrl == null || downloadUrl.isEmpty())
                return
            val name = JsonCheck.fileNameOf(downloadUrl)
            val cikuName = name.replace(".adgz", "")
            WelderexLogApi.nLog("downloadAndInstallCiku() downloadUrl=$downloadUrl cikuName=$cikuName")
            WelderexAppRequestApi.startDownload(downloadUrl, name)
        }

        @Synchronized
        fun loadLexiconHdb2(hdbFileName: String?, assetsDir: String? = null): DaoAppLocalHdb? {
            if(hdbFileName == null || hdbFileName.isEmpty()) {
                WelderexLogApi.eLog("loadLexiconHdb() failed hdbFileName=null!")
                return null
            }
            try {
                val destFilePath = WelderexAppFileApi.getFileStoragePath("data/") + hdbFileName
                if (File(destFilePath).exists()) {
                    val hdb = DaoAppLocalHdb( AppResourceManager.instance.nextHdbId(), hdbFileName, assetsDir)
                    val init = hdb.h()
                    WelderexLogApi.nLog("loadLexiconHdb() $destFilePath loadHdb()=$init")
                    if(init) {
                        return hdb
                    } else {
                        WelderexLogApi.nLog("loadLexiconHdb() $destFilePath loadHdb() failed!")
                    }
                } else {
                    WelderexLogApi.nLog("loadLexiconHdb() failed $destFilePath not exist!")
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(classTag, e)
            }
            return null
        }

        // 获得ui_resources词库
        fun getUiResourcesDict(): LocalADict? {
            // The dict name depends on isShangdi, giving either "base_swg.ui_resources" or
            // "base.ui_resources".
            val atypeName = if(WelderexAppEnvApi.isShangdi()) {
                "base_swg.ui_resources"
            } else {
                "base.ui_resources"
            }
            return WelderexAppLexiconApi.getADict(atypeName)
        }

        // 获得当前atype的chunk词库
        fun getChunkDict(): LocalADict? {
            // The name combines the atype name and id, so an atype "base" with id 3 looks up
            // "base_3.chunk".
            return WelderexAppLexiconApi.getADict("${WelderexAppEnvApi.getAtypeName()}_${WelderexAppEnvApi.getAtypeId()}.chunk")
        }

        // 获得当前atype的lua词库
        fun getLuaDict(): LocalADict? {
            // Uses the same naming as getChunkDict with a ".lua" suffix, for example "base_3.lua".
            return WelderexAppLexiconApi.getADict("${WelderexAppEnvApi.getAtypeName()}_${WelderexAppEnvApi.getAtypeId()}.lua")
        }

        /**
         * Used as the tag for every exception logged in this class.
         */
        private val classTag: String
            get() = simpleName
    }
}
