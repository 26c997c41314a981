/*
 * Holds shared path pieces as compile-time constants: file extensions, relative directory names
 * and absolute device directories. Extension values carry their leading dot and directory values
 * end in a slash, so they join by plain concatenation, e.g. cacheDir + "a" + tempExt gives
 * "cache/a.temp".
 */
package welderex.hub

/**
 * Has no instance members; the values live in the companion and are inlined wherever they are
 * used.
 */
class PathConstants {

    companion object {

        //ext name
        const val tempExt : String = ".temp"
        const val pngExt : String = ".png"
        const val webpExt : String = ".webp"
        const val mp3Ext : String = ".mp3"
        const val wavExt : String = ".wav"
        const val txtExt : String= ".txt"
        const val htmlExt : String= ".html"
        const val ttfExt : String= ".ttf"
        const val otfExt : String= ".otf"
        const val ttsExt : String= ".tts"
        /**
         * Unlike ttsExt, ttsName has no leading dot, so it fits a bare name rather than a suffix.
         */
        const val ttsName : String = "tts"
        const val dgzExt : String= ".dgz"
        const val adgzExt : String= ".adgz"
        const val hdbExt : String= ".hdb"

        //ct
        const val cacheDir : String = "cache/"
        const val moduleDir : String = "module/"
        const val hdbDir : String = "hdb/"
        const val tfontDir : String = "tfont/"
        const val tessdataDir : String = "tessdata/"
        const val databaseDir : String = "database/"
        const val downloadDir : String = "download/"
        const val shareDir : String = "share/"
        const val imageDir : String = "image/"
        const val audioDir : String = "audio/"
        const val dataDir : String = "data/"

        //os
        const val dosmonoDir : String = "/system/etc/dosmono/welderex/"
        const val readboyDictDir : String = "/storage/emulated/0/readboy/rbpdictionary/"
        const val readboyDir : String = "/system/readboy/"
        const val productEtcDir : String = "/product/etc/welderex/"
        const val systemExtEtcDir : String = "/system_ext/etc/welderex/"
        const val dictDirRelative : String = "ansystem/词典/"
        const val storageDictDir : String = "/storage/emulated/0/学习系统/朗文词典/"
        const val systemDictDir : String = "/system/etc/ansystem/词典/"
        const val welderexDir : String = "welderex/"
        const val systemEtcDir : String = "/system/etc/welderex/"
        const val dumpPrefix : String = "welderex_dump_"
        const val fileListName : String = "filelist.txt"
        /**
         * hdbRootDir holds the same value as hdbDir.
         */
        const val hdbRootDir : String = "hdb/"
        const val cikuDir : String = "ciku/"
        const val luaExt : String = ".lua"
        const val chunkExt : String = ".chunk"
        const val audioExt : String = ".audio"
        const val uiResourcesExt : String = ".ui_resources"
        const val purchasesExt : String = ".purchases"

    }

}
