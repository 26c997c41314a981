/*
 * Checks, under Robolectric, the app's small helpers: hex and digest conversion, masking of
 * accounts, phones and emails, JSON and path string rules, version comparison, duration and date
 * formatting, gzip, tar and zip extraction, asset copying, AES round trips, XML reading,
 * dp-to-pixel conversion and the environment values read after app start. Each test feeds fixed
 * inputs and asserts exact outputs, so the expected strings act as the format rules for each
 * helper. The archive and asset tests write into a JUnit temporary folder that is made fresh for
 * every test and deleted afterwards.
 */
package welderex.hub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.welderex.framework.api.WelderexAppEnvApi;
import com.welderex.framework.api.WelderexAppFileApi;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilitiesTest {

    /**
     * Created anew for each test method and removed after it, so archive output from one test
     * never shows up in another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void hexAndMd5() {
        // The bytes cover a zero, a value needing a leading zero digit, and two with the high bit
        // set, which are negative as Java bytes but must still render as two lowercase hex digits,
        // e.g. (byte) 0xff as ff.
        byte[] bytes = {0x00, 0x1f, (byte) 0xab, (byte) 0xff};
        assertEquals("001fabff", StringUtil.bytesToHex(bytes));
        // Both hex helpers must agree, and hexToBytes must invert them exactly.
        assertEquals(StringUtil.bytesToHex(bytes), StringUtil.toHexString(bytes));
        assertArrayEquals(bytes, StringUtil.hexToBytes("001fabff"));
        // The digest is expected as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.Companion.md5("abc"));
    }

    @Test
    public void maskingKeepsEnds() {
        // An eleven-character value keeps its first three and last four characters with four
        // asterisks between, 138 + **** + 5678; a six-digit phone comes back unchanged.
        assertEquals("138****5678", StringUtil.maskAccount("13812345678"));
        assertEquals("123456", StringUtil.maskPhone("123456"));
        // For a value containing @, the expected result keeps the first three and the last three
        // characters instead.
        assertEquals("abc****com", StringUtil.maskAccount("abcdef@example.com"));
        // A two-character local part is kept whole, four asterisks go before the @, and the domain
        // stays as it is.
        assertEquals("ab****@c.cn", StringUtil.maskEmail("ab@c.cn"));
        assertEquals("138****5678", StringUtil.maskSensitive("13812345678"));
        // A five-character value is too short to mask and is returned unchanged.
        assertEquals("12345", StringUtil.maskSensitive("12345"));
        // The validator's masking must give the same result as StringUtil's email masking for this
        // input.
        assertEquals("ab****@c.cn", InputValidator.Companion.maskSensitive("ab@c.cn"));
    }

    @Test
    public void jsonAndPathRules() {
        // Parsing then serializing must round-trip with no spaces; text that is not JSON yields an
        // empty list rather than an exception.
        assertEquals("[1,2,3]", JsonCheck.intListToJson(JsonCheck.parseIntList("[1,2,3]")));
        assertTrue(JsonCheck.parseIntList("not json").isEmpty());
        // The file name is everything after the last slash, inner dots included; the base name
        // drops only the last extension, which extensionOf returns with its dot.
        assertEquals("a.b.txt", JsonCheck.fileNameOf("http://h/x/a.b.txt"));
        assertEquals("a.b", JsonCheck.baseNameOf("/x/a.b.txt"));
        assertEquals(".txt", JsonCheck.extensionOf("/x/a.b.txt"));
        // The suffix is appended only when missing, so applying ensureSuffix twice gives the same
        // result.
        assertEquals("x/", JsonCheck.ensureSuffix("x", "/"));
        assertEquals("x/", JsonCheck.ensureSuffix("x/", "/"));
        // https counts as an HTTP URL and ftp does not.
        assertTrue(JsonCheck.isHttpUrl("https://h") && !JsonCheck.isHttpUrl("ftp://h"));
        // A soft hyphen (U+00AD) goes after every third character, abcdefgh becoming abc, def, gh,
        // with none at the end; a length equal to the chunk size gets none at all.
        assertEquals("abc\u00addef\u00adgh", JsonCheck.insertSoftHyphens("abcdefgh", 3).toString());
        assertEquals("abcdef", JsonCheck.insertSoftHyphens("abcdef", 6).toString());
    }

    @Test
    public void versionsCompareBySegmentNumbers() {
        // Segments compare as numbers: 01 equals 1, so 5 against 9 decides; 10 beats 9; a missing
        // trailing segment counts as 0.
        assertTrue(AppVersions.VersionHelper.compareVersions("1.01.5", "1.1.9") < 0);
        assertTrue(AppVersions.VersionHelper.compareVersions("1.10", "1.9") > 0);
        assertEquals(0, AppVersions.VersionHelper.compareVersions("1.2", "1.2.0"));
        // The test expects a segment that is not a number to leave the two versions comparing
        // equal.
        assertEquals(0, AppVersions.VersionHelper.compareVersions("1.x", "1.2"));
    }

    @Test
    public void durationsFormat() {
        // 3725 s is 1 h 2 min 5 s; hours appear only when non-zero, so 125 s gives 02:05, and
        // negative input clamps to 00:00.
        assertEquals("01:02:05", DateUtils.DateHelper.formatDuration(3725));
        assertEquals("02:05", DateUtils.DateHelper.formatDuration(125));
        assertEquals("00:00", DateUtils.DateHelper.formatDuration(-3));
        // The instant is the epoch shifted by the default zone's offset, so its local date is
        // 1970-01-01 whatever zone the machine uses.
        assertEquals("1970-01-01", DateUtils.DateHelper.formatDate(
                -java.util.TimeZone.getDefault().getOffset(0L), "yyyy-MM-dd"));
    }

    @Test
    public void gzipAndArchivesRoundTrip() throws Exception {
        byte[] data = "hello hello hello".getBytes(StandardCharsets.UTF_8);
        // Decompressing the gzip output must give back the identical bytes.
        assertArrayEquals(data, ZipUtils.gunzip(ZipUtils.gzip(data)));

        File tgz = temp.newFile("data.tgz");
        // A gzip-compressed tar with a directory entry and a file inside it; the file entry's size
        // must be set before writing, since the tar stream refuses data beyond the declared size.
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(
                new GzipCompressorOutputStream(new FileOutputStream(tgz)))) {
            tar.putArchiveEntry(new TarArchiveEntry("dir/"));
            tar.closeArchiveEntry();
            TarArchiveEntry entry = new TarArchiveEntry("dir/a.txt");
            entry.setSize(data.length);
            tar.putArchiveEntry(entry);
            tar.write(data);
            tar.closeArchiveEntry();
        }
        File out = new File(temp.getRoot(), "tar-out");
        // The output directory does not exist yet, so extraction has to create it and the nested
        // path.
        assertTrue(ZipUtils.extractGzTar(tgz.getPath(), out.getPath()));
        assertArrayEquals(data, Files.readAllBytes(new File(out, "dir/a.txt").toPath()));
        // A nonexistent archive makes extraction return false instead of throwing.
        assertFalse(ZipUtils.extractTarGz(new File(temp.getRoot(), "none.tgz").getPath(), out.getPath()));

        File zip = temp.newFile("data.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // An entry name climbing out with ../ must be refused: unzip returns false, removes
            // the output folder it was given, and writes nothing into the parent.
            z.putNextEntry(new ZipEntry("../evil.txt"));
            z.write(data);
        }
        File zipOut = temp.newFolder("zip-out");
        assertFalse(ZipUtils.unzip(zip.getPath(), zipOut.getPath()));
        assertFalse(zipOut.exists());
        assertFalse(new File(temp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void anAssetCopiesOnlyWhereItCanBeWritten() {
        // Copying into an existing folder gives a non-empty file; a destination whose parent
        // folder does not exist yields false.
        File dest = new File(temp.getRoot(), "trade.json");
        assertTrue(WelderexAppFileApi.Companion.copyAssetsFile("json/trade.json", dest.getPath()));
        assertTrue(dest.length() > 0);
        assertFalse(WelderexAppFileApi.Companion.copyAssetsFile("json/trade.json",
                new File(temp.getRoot(), "missing/trade.json").getPath()));
    }

    @Test
    public void aesRoundTrip() {
        // A 16-character key; the ciphertext must differ from the plain text and decrypt back to
        // it with the same key.
        String key = "0123456789abcdef";
        String secret = AesCrypto.INSTANCE.encrypt("uid-42", key);
        assertNotEquals("uid-42", secret);
        assertEquals("uid-42", AesCrypto.INSTANCE.decrypt(secret, key));
    }

    @Test
    public void xmlReading() {
        // Covers an attribute, repeated children and entity decoding: the text of the first b
        // element comes back with &amp; turned into a plain &.
        XmlNode root = new XmlNode("<a x=\"1\"><b>one &amp; two</b><b>three</b></a>");
        assertEquals("1", root.getAttribute("x"));
        assertEquals(2, root.getChildrenNamed("b").length);
        assertEquals("one & two", root.getFirstChild().getText());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dpConversion() {
        Context context = RuntimeEnvironment.getApplication();
        // hdpi means a density of 1.5, so 10 dp gives 15 px; with no context the value comes back
        // unscaled as 10.
        assertEquals(15, DpConverter.Companion.dpToPx(context, 10f));
        assertEquals(10, DpConverter.Companion.dpToPx(null, 10f));
    }

    @Test
    public void environmentAfterStart() {
        Application app = RuntimeEnvironment.getApplication();
        // With no channel configured, both the env API and the meta-data lookup report default.
        assertEquals("default", WelderexAppEnvApi.Companion.getChannel());
        assertEquals("default", AppMetaKeys.Companion.getMetaValue(AppMetaKeys.UMENG_CHANNEL_KEY));

        long now = System.currentTimeMillis();
        // The server clock is set an hour ahead; getServerTime returns seconds, which must lie
        // within 2 s of now/1000 + 3600 to allow for time passing between the clock reads.
        WelderexAppEnvApi.Companion.setServertime(now + 3_600_000L);
        long serverSeconds = StringUtil.getServerTime();
        assertTrue(Math.abs(serverSeconds - (now / 1000L + 3600L)) <= 2);
        // The application's package name must carry the expected prefix.
        assertTrue(app.getPackageName().startsWith("cn.telleto"));
    }
}
