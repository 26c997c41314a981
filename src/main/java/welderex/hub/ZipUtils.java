/*
 * Compression helpers for in-memory gzip and zlib data, and for unpacking .tar.gz and .zip files
 * into a directory. The extractors stream each archive entry to a path under the target directory
 * and check it with ensureInsideDir before writing. On any exception they log it, call
 * DbPathUtil.delete on the target directory and return false. extractGzTar only wraps
 * extractTarGz.
 */
package welderex.hub;

import android.text.TextUtils;

import com.welderex.framework.api.WelderexAppFileApi;
import com.welderex.log.api.WelderexLogApi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

public class ZipUtils {
    /**
     * Tag passed to Logger.error for the errors logged here.
     */
    public static final String TAG="ZipUtils";
    public static byte[] gzip(byte[] data) throws IOException {
        byte[] b = data;
        // Null or empty input is returned as given, not compressed.
        if (data != null && data.length != 0) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            // close() must come before toByteArray, because closing writes the remaining
            // compressed data and the gzip trailer.
            gzip.close();
            b = bos.toByteArray();
        }
        return b;
    }

    public static byte[] inflate(byte[] data) {
        // The default Inflater expects zlib-wrapped data, not raw deflate or gzip.
        Inflater inflater = new Inflater();
        inflater.reset();
        inflater.setInput(data);
        // Sized to the input as a first guess; the stream grows as needed.
        ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            while (!inflater.finished()) {
                int i = inflater.inflate(buf);
                // A zero-byte step that needs more input or a dictionary would loop forever, so it
                // is turned into an error.
                if (i == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("Compressed data is incomplete or needs a dictionary");
                }
                o.write(buf, 0, i);
            }
            // data is replaced only on full success; on any error the original compressed bytes
            // are returned.
            data = o.toByteArray();
        } catch (Exception e) {
            Logger.error(TAG,e);
        } finally {
            try {
                o.close();
            } catch (IOException e) {
                Logger.error(TAG,e);
            }
        }
        // end() frees the Inflater's native memory.
        inflater.end();
        return data;
    }
    public static boolean extractGzTar( String gzFile,String dstFile) {
        try {
            return extractTarGz(gzFile, dstFile);
        } catch (Exception ex) {
            // Any exception becomes false after its stack trace is printed.
            ex.printStackTrace();
            return false;
        }
    }

    private static File createFile(String fileName){
        File destFile = new File(fileName);
        try {
          // An existing file is left as it is; a failure is only logged, and the returned File is
          // used regardless.
          destFile.createNewFile();
        }catch (IOException exp){
            Logger.error(TAG,exp);
        }
        return destFile;
    }

    private static void ensureInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Adding the separator stops /out2 from passing as inside /out. Canonical paths resolve ..
        // and links, so an entry like ../x is rejected.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The base directory itself is accepted.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + target.getPath());
        }
    }

    private static void mkdirIfMissing(String name){
        File folder=new File(name);
        if(!folder.exists()){
            // mkdir creates only one level.
            folder.mkdir();
        }
    }
    public static boolean extractTarGz(String zipPathFile, String ouputPath) {

        // A missing or empty path is logged and reported as false without touching the output.
        if(TextUtils.isEmpty(zipPathFile)||!WelderexAppFileApi.Companion.isFileExist(zipPathFile)){
            WelderexLogApi.INSTANCE.eLog("zipPathFile="+zipPathFile+"数据不存在");
            return  false;
        }
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            //创建归档文件夹
            File file=new File(ouputPath);
            if(!file.exists()){
                // Only the last path level is created.
                file.mkdir();
            }
            FileInputStream fi = new FileInputStream(zipPathFile);
            GZIPInputStream gzi = new GZIPInputStream(
                    new BufferedInputStream(fi));
            // The chain runs from file to gzip decompression to tar parsing; in wraps the tar
            // stream, and entry data is read through it.
            ArchiveInputStream in1 = (new ArchiveStreamFactory()).createArchiveInputStream("tar", gzi);
            in = new BufferedInputStream(in1);
            TarArchiveEntry entry = (TarArchiveEntry) in1.getNextEntry();
            while (entry != null) {
                String name = entry.getName();
                // Entry names use '/' and are rebuilt with the platform separator. For example,
                // a/b.txt under /out becomes /out/a/b.txt, and dir/ becomes /out/dir, because
                // split drops the trailing empty part.
                String[]names=name.split("/");
                String fileName=ouputPath;
                for (int i=0;i<names.length;i++){
                    String s=names[i];
                    fileName=fileName+ File.separator+s;
                }
                // The check runs before anything is created for the entry.
                ensureInsideDir(file, new File(fileName));
                if (name.endsWith("/")) {
                    mkdirIfMissing(fileName);
                }
                else {
                    File destFile=createFile(fileName);
                    out = new BufferedOutputStream(new FileOutputStream(destFile));
                    int b = 0;
                    byte[] buffer=new byte[1024];
                    // Reads until the tar stream signals the end of the current entry, so each
                    // file gets only its own bytes.
                    while ((b = in.read(buffer)) != -1) {
                        out.write(buffer, 0, b);
                    }
                    out.flush();
                    // Closed per entry; the finally block closes the last stream again.
                    out.close();
                }
                entry = (TarArchiveEntry) in1.getNextEntry();
            }
            return true;
        } catch (Exception exp) {
            Logger.error(TAG,exp);
            DbPathUtil.delete(ouputPath);
            return false;
        } finally {
            //关闭所有IO
            try {
                // Closing in also closes the tar, gzip and file streams beneath it.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }catch (Exception exp){
                Logger.error(TAG,exp);
            }
        }
    }

    /**
     * 解压缩.
     *
     * @param zipPath 要解压缩的文件所在的路径
     * @param descDir 要解压到的文件目录
     */
    public static boolean unzip(String zipPath, String descDir) {
        // The trailing separator lets entry names be appended directly.
        if (!descDir.endsWith(File.separator)) {
            descDir += File.separator;
        }
        try {
            FileInputStream inputStream = new FileInputStream(zipPath);
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zf;
            byte[] buf = new byte[1024];
            while ((zf = zipInputStream.getNextEntry()) != null) {
                File file = new File(descDir + zf.getName());
                // The check uses the same directory prefix that built the path.
                ensureInsideDir(new File(descDir), file);
                File parent = new File(file.getParentFile().getPath());
                // Directory entries only create folders; file entries first create any missing
                // parent folders.
                if (zf.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();// 创建文件夹
                    }
                    zipInputStream.closeEntry();
                } else {
                    if (!parent.exists()) {
                        parent.mkdirs();// 创建目录
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    int n = -1;
                    // ZipInputStream returns -1 at the end of the current entry, not at the end of
                    // the archive.
                    while ((n = zipInputStream.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    zipInputStream.closeEntry();
                    out.close();
                }
            }
            inputStream.close();
            zipInputStream.close();
            return true;
        } catch (Exception e) {
            Logger.error(TAG,e);
            DbPathUtil.delete(descDir);
            return false;
        }
    }

    public static byte[] gunzip(byte[] data) throws IOException {
        // Unlike gzip, null or empty input returns null.
        byte[] b = null;
        if (data != null && data.length != 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            GZIPInputStream gun = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n;
            // Decompresses in 256-byte steps until the end of the gzip stream.
            while ((n = gun.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            gun.close();
            in.close();
            b = out.toByteArray();
        }
        return b;
    }
}
