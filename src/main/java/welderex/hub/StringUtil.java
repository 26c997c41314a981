/*
 * Static helpers for strings, bytes, files and account text, used across the hub package. Most
 * methods share isEmpty as their null-and-length guard. digestFile and digestHex hash bytes and
 * hand the result to bytesToHex, and digestString hashes a string through digestHex.
 * highlightMatches cleans the filter with removeMatches, finds case-insensitive hits and wraps
 * each one with wrapHighlight for later HTML rendering. readAssetFile reads an app asset through
 * readStream and falls back to a lexicon lookup when the asset cannot be opened; the class keeps
 * no mutable state, only constants.
 */
package welderex.hub;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.welderex.framework.api.WelderexAppLexiconApi;
import com.welderex.framework.api.WelderexAppStringApi;
import com.welderex.log.api.WelderexLogApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 各种字符串类的简单工具集
 */
public class StringUtil {

    /**
     * Log tag passed by isSpecialCode and matchesPattern to their loggers.
     */
    public static final String TAG = "StringTool";

    /**
     * Lookup table indexed by a nibble value 0..15, which is why bytesToHex always produces
     * lowercase hex.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 判断是否为特殊表情
     */
    public static boolean isSpecialCode(String code) {
        // The input is parsed as a decimal int and bits 16..23 are tested. For example "16711681"
        // is 0xFF0001, so (num >> 16) & 0xff gives 0xFF and the result is true. Null or
        // non-numeric input is logged and gives false.
        boolean result = false;
        try {
            int num = Integer.parseInt(code);
            int codeType = (num >> 16) & 0xff;
            if (codeType == 0xff)
                result = true;
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return result;
    }


    /**
     * The pattern is compiled on every call, and matches() requires the whole input to match, not
     * just part of it. Null input makes matcher throw, which is logged and returns false;
     * maskSensitive uses this as its email test.
     */
    public static boolean matchesPattern(String s) {
        String p = "";
        try {
            Pattern pattern = Pattern.compile(p);
            Matcher match = pattern.matcher(s);
            return match.matches();
        } catch (Exception e) {
            WelderexLogApi.INSTANCE.exception(TAG, e);
        }
        return false;
    }

    /**
     * 验证ASCII字符范围
     */
    public static boolean isPrintableAscii(String str) {
        // Null or empty input returns false, so an empty string does not count as printable. The
        // scan stops at the first character outside 32..126; for example "ab\t" fails on the tab,
        // which is 9.
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char currentChar = str.charAt(i);
            // ASCII 中32到126之间的是可显示范围
            if (!isPrintableChar(currentChar)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断输入的字符串是否为整数
     */
    public static boolean isInteger(String str) {
        // Integer.parseInt sets the rules here: an optional sign and digits that fit in an int.
        // "2147483648" overflows, throws, and is reported as false. Null or empty input returns
        // false before any parse is tried.
        boolean isNum = false;
        try {
            if (isEmpty(str) ) {
                isNum = false;
                return isNum;
            }
            @SuppressWarnings("unused")
			int i = Integer.parseInt(str);
            isNum = true;
        } catch (Exception e) {

        }
        return isNum;
    }
    

    /**
     * 判断输入的字符串是否为整数或特殊表情码
     */
    public static boolean isSpecialNumber(String str) {
        // Only integers whose bits 16..23 equal 0xFF or 0x23 pass. For example "2293760" is
        // 0x230000 and returns true, while "42" has type 0 and returns false.
        if (isInteger(str)) {
            int num = Integer.parseInt(str);
            int codeType = (num >> 16) & 0xff;
            if (codeType == 0xff || codeType == 0x23)
                return true;
        }
        return false;
    }




    /**
     * 获取一个文件的摘要值(可处理大文件)
     * 
     * @param fileName 文件绝对路径
     * @return 摘要串
     */
    public static String digestFile(String fileName) {
        // A null or empty path returns null before any file is opened.
        if (isEmpty(fileName)) {
            return null;
        }

        int i;
        // The file is hashed in 1024-byte chunks, so memory use stays fixed however large the file
        // is.
        byte[] buffer = new byte[1024];
        try {
            InputStream in = new FileInputStream(fileName);
            MessageDigest digest = MessageDigest.getInstance("");
            // The loop ends when read returns -1 at end of stream.
            while ((i = in.read(buffer)) > 0) {
                digest.update(buffer, 0, i);
            }
            digest.update("".getBytes("UTF-8"));
            in.close();
            // Any exception, such as a missing file or an unknown digest name, goes to the catch
            // below and returns null.
            return bytesToHex(digest.digest());
        } catch (Exception e) {
            System.out.println("error");
            return null;
        }

    }

    /**
     * 安全获取字符串长度
     */
    public static int safeLength(String s) {
        // Null maps to 0, so callers can skip their own null check.
        return (!isEmpty(s)) ? s.length() : 0;
    }

    /**
     * 读取流中的全部内容
     */
    public static String readStream(InputStream in) {
        // All bytes are collected in memory before the String is built.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte b[] = new byte[1024];
        int len;
        try {
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
            // Both streams are closed only after a full read. An IOException is swallowed, and
            // whatever was read up to that point is returned.
            out.close();
            in.close();
        } catch (IOException e) {

        }
        // ByteArrayOutputStream.toString() decodes with the platform default charset.
        return out.toString();
    }

    /**
     * 把list去重
     */
    public static <T> ArrayList<T> toDistinctList(Collection<T> list) {
        // LinkedHashSet keeps the first occurrence of each element in its original order; for
        // example [b, a, b, c] becomes [b, a, c]. Null or empty input returns null, not an empty
        // list, so callers must check for null.
        if (list != null && !list.isEmpty()) {
            return new ArrayList<>(new LinkedHashSet<T>(list));
        }
        return null;
    }

    public static String stripChars(String char_up) {
        return char_up.replaceAll("", "")
                .replaceAll("", "")
                .replaceAll("", "")
                .replaceAll("", "")
                .replaceAll("", "")
                .replaceAll("", "")
                .replaceAll("", "");
    }

    /**
     * UTF-8编码的字节长度
     */
    public static int utf8Length(String source) {
        // Counts encoded bytes, not chars. "a中" is 1 + 3 = 4 bytes. Null or empty input gives 0.
        if (isEmpty(source)) {
            return 0;
        }
        int len = 0;
        try {
            len = source.getBytes("UTF-8").length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return len;
    }

    /**
     * hex转换成byte[]
     */
    public static byte[] hexToBytes(String data) {
        // Two characters are read per byte. The index += 2 inside the substring call moves the
        // cursor after the start offset has been taken. For example "0aff" becomes {0x0A, (byte)
        // 0xFF}. With an odd length the last pair runs past the end and throws
        // StringIndexOutOfBoundsException, and any non-hex character throws NumberFormatException.
        byte[] bytes = new byte[data.length() / 2];
        int j = 0;
        int index = 0;
        while (index < data.length()) {
            bytes[j++] = (byte) Integer.parseInt(data.substring(index, index += 2), 16);
        }
        return bytes;
    }

    /**
     * byte[]转换成hex
     */
    public static String bytesToHex(byte[] bytes) {
        // Each byte writes its high nibble, then its low nibble. Masking with 0xf0 before the
        // unsigned shift avoids sign extension, so (byte) -1 gives "ff" and 0x0A gives "0a".
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 转换为小写
     */
    public static String toLowerLetters(String source) {
        // Only ASCII letters are lowercased; all other characters are copied unchanged, so "AbÉ1"
        // becomes "abÉ1". Null input throws NullPointerException.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                sb.append(source.substring(i, i + 1).toLowerCase());
            } else {
                sb.append(source.substring(i, i + 1));
            }
        }
        return sb.toString();
    }

    /**
     * With a null or empty key the builder stays empty, and an empty string is parsed.
     */
    public static Spanned toHtmlSpanned(String key) {
        StringBuilder htmlStr = new StringBuilder();
        if (!isEmpty(key)) {
            htmlStr.append("");
            htmlStr.append(key);
            htmlStr.append("");
        }
        return Html.fromHtml(htmlStr.toString());
    }

    /**
     * Every match of the pattern is removed, and the rest is trimmed at both ends. A null str
     * throws NullPointerException from matcher.
     */
    public static String removeMatches(String str) throws PatternSyntaxException {
        String regEx = "";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * The array is edited in place and a new String is built from it, so the input string is
     * unchanged.
     */
    public static String toHalfWidth(String content) {
        char[] c;
        c = content.toCharArray();
        int length = c.length;
        int i = 0;
        while (i < length) {
            // 12288 is U+3000, the ideographic space, which becomes an ASCII space.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                i++;
                continue;
            }
            // Values 65281..65374 are U+FF01..U+FF5E, the full-width ASCII forms. Subtracting
            // 65248 (0xFEE0) maps each one to its ASCII character; for example 'Ａ' (65313) becomes
            // 65, which is 'A'.
            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
                i++;
                continue;
            }
            i++;
        }
        return new String(c);

    }

    /**
     *  检测文件是否存在
     */
    public static boolean fileExists(String filePath) {

        // There is no null check, so a null path throws NullPointerException. File.exists also
        // returns true for directories.
        File f = new File(filePath);
        if (f.exists()) {
            return true;
        }
        return false;
    }


    /**
     * 单词解析
     */
    public static String extractWordPart(String word) {
        String words;
        // The test checks the prefix "Word", but replace removes every "Word " occurrence. "Word
        // apple" becomes "apple", while "Wordy" has no "Word " and is left as it is.
        if (word.startsWith("Word")) {
            words = word.replace("Word ", "");
        } else {
            words = word;
        }
        if (words.contains("")) {
            words = words.replace("", "");
        }

        if (words.contains("")) {
            words = words.replace("", "");
        }
        if (words.contains("")) {
            words = words.replace("", "");
        }

        if (words.contains("")) {
            words = words.replace("", "");
        }
        if (words.contains("")) {
            String[] onParts = words.split("");
            StringBuffer juMingStr = new StringBuffer();
            // Index 0 holds the text before the first separator and is dropped. From each later
            // segment only the piece at index 1 of the inner split is kept, and segments without a
            // second piece add nothing.
            for (int i = 1; i < onParts.length; i++) {
                String[] juMingSplit = onParts[i].split("");
                if (juMingSplit.length > 1) {
                    juMingStr.append(juMingSplit[1]);
                }
            }
            words = juMingStr.toString();
        }

        return words;
    }


    /**
     * The asset is read through readStream, so it is decoded with the platform default charset.
     */
    public static String readAssetFile(Context context, String fileName) {
        InputStream is = null;
        String data = null;
        AssetManager am = context.getAssets();
        try {
            is = am.open(fileName);
            data = readStream(is);
        } catch (Exception e) {
            //本地不存在文件，再从词库获取
            LexiconDict lexicon = WelderexAppLexiconApi.Companion.getLuaLexicon();
            if (lexicon != null) {
                data = lexicon.searchByKey2(fileName);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only the content length is logged, and null data is logged as 0.
        WelderexLogApi.INSTANCE.dLog("[lua] getAssetFileContent() fileName=" + fileName + " data=" + (data != null ? data.length() : 0));
        return data;
    }

    /**
     * Adding 256 makes Integer.toString always return three hex digits, and the leading '1' is
     * then dropped. For example 0x0A gives 266, then "10a", then "0a". The output is the same as
     * bytesToHex.
     */
    public static String toHexString(byte[] b) {
        String hexString = "";
        for (int i = 0; i < b.length; i++) {
            int intNum = b[i] & 0xFF;
            String hexNum = Integer.toString(intNum + 256, 16);
            hexString += hexNum.substring(1);
        }
        return hexString;
    }

    public static String classifyString(String letter) {
        if ("".equals(letter)) {
            return "";
        } else if ("".equals(letter)) {
            return "";
        } else if ("".equals(letter)) {
            return "";
        } else if ("".equals(letter)) {
            return "";
        } else if ("".equals(letter)) {
            return "";
        } else if ("".equals(letter)) {
            return "";
        } else if ("".equals(letter)) {
            return "";
        } else if ("".equals(letter)) {
            return "";
        } else if ("".equals(letter)) {
            return "";
        } else if ("".equals(letter)) {
            return "";
        } else {
            return "";
        }
    }

    /**
     * 字符串摘要
     */
    public static String digestString(String str) {
        // Null or empty input returns null. getBytes() uses the platform default charset, so
        // non-ASCII text may hash differently across devices.
        if (isEmpty(str)) {
            return null;
        }
        return digestHex(str.getBytes());
    }

    public static String digestHex(byte[] source) {
        try {
            // A new MessageDigest is created per call, so no digest state is shared between
            // threads. An unknown algorithm returns null.
            MessageDigest digest = MessageDigest.getInstance("");
            digest.update(source);
            return bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * The current calendar is formatted, and its first 11 characters ("yyyy-MM-dd " with the
     * trailing space) are kept. Then str is appended, expected as "HH:mm", followed by ":00". For
     * example "08:30" becomes today's date with 08:30:00, returned as epoch millis in the default
     * time zone. Text that does not parse throws ParseException.
     */
    public static long parseTime(String str) throws Exception {
        Calendar calendar = Calendar.getInstance(); // 获取当前日历
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = sdf.format(calendar.getTime());
        StringBuffer sb = new StringBuffer();
        sb.append(dateString.subSequence(0, 11));
        sb.append(str);
        sb.append(":00");
        Date dt = sdf.parse(sb.toString());
        return dt.getTime();
    }

    public static long getServerTime() {
        // The device clock is cut to whole seconds before the stored offset is added. The offset
        // must therefore be in seconds, and the result is in seconds, not millis.
        return SettingsStore.getInstance().getTimeOffset() + System.currentTimeMillis() / 1000L;
    }

    /*
    * 由名称、编码和前缀拼出带摘要校验的字符串
    **/
    private static String buildCode(String name, String phone, String payTime, String productId) {
        // Null or empty name, phone or payTime returns null. buildCodeSimple is the only caller
        // shown.
        if (isEmpty(phone) || isEmpty(name) || isEmpty(payTime)) {
            return null;
        }

        // HTML tags are stripped from the name before it goes into the digest.
        String nameNoTag = WelderexAppStringApi.Companion.trimHtmlTag(name);

        int repeatCount = phone.length();
        String header = "";
        String block1 = "";

        // A phone shorter than 2 characters returns null here.
        if (repeatCount < 2) {
            return null;
        }

        if (TextUtils.isEmpty(phone)) {
            phone = NameCodeUtil.toCode(nameNoTag);
        }

        // A two-character phone stays whole and is later padded to three characters with a leading
        // 0.
        if (phone.length() == 2) {
            header = productId + payTime + "";
            block1 = "" + "3";
        } else if (phone.length() > 2) {
            // A lowercase first letter moves into the header, and the remaining 2 or 3 characters
            // become block2. For example "a12" gives a header ending in "a" and block2 "012".
            char char0 = phone.charAt(0);
            char block1Len = 0;
            if (char0 >= 'a' && char0 <= 'z') {
                block1Len = 1;
                header = productId + payTime + phone.substring(0, block1Len);
                phone = phone.substring(block1Len);
                block1 = "";
            } else if (char0 == 'T' || char0 == 'U' || char0 == 'W') {
                block1Len = 1;
                header = productId + payTime + phone.substring(0, block1Len);
                phone = phone.substring(block1Len);
                block1 = "" + "3";
            } else {
                // 长度
                int n = phone.length();
                if (n < 5) {
                    phone = "";
                    block1 = "";
                } else {
                    // X, Y and Z move a prefix of 3, 4 or 5 characters into the header. For
                    // example "X1234" moves "X12" and leaves "34", which becomes "034". "Z1234"
                    // leaves nothing and returns null.
                    if (char0 == 'X') {
                        block1Len = 3;
                    } else if (char0 == 'Y') {
                        block1Len = 4;
                    } else if (char0 == 'Z') {
                        block1Len = 5;
                    } else {
                        return null;
                    }

                    header = productId + payTime + phone.substring(0, block1Len);
                    phone = phone.substring(block1Len);
                    block1 = "";
                }
            }
        } else {
            phone = "";
            block1 = "";
        }


        // block2 must end up exactly 3 characters long; a length of 2 is padded, and any other
        // length returns null.
        String block2 = phone;
        if (block2.length() == 2) {
            block2 = "0" + block2;
        } else if (block2.length() != 3) {
            return null;
        }

        String mContent = nameNoTag;
        // The code is the header, block1 and block2, followed by the lowercase digest of block2,
        // the ASCII-lowercased name and the header.
        String code = header + block1 + block2 + digestString(
                block2 + toLowerLetters(mContent) + header + "").toLowerCase();
        return code;
    }

    /**
     * Character.isDigit and isLetter accept Unicode, so "中a-1" becomes "中a1", unlike this class's
     * ASCII-only isLetter and isDigit. Null or empty input returns null.
     */
    public static String keepAlphanumeric(String str) {
        if (isEmpty(str)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (Character.isDigit(ch) || Character.isLetter(ch)) {
                sb.append(ch);
            }
        }

        return sb.toString();
    }

    public static String trimSpaces(String str) {
        // Null or blank input becomes "". Only the ' ' character is removed at each end, so tabs
        // and newlines stay, unlike String.trim. The non-blank check makes sure both loops stop.
        if (str != null && str.trim().length() > 0) {
            // 去掉开头的空格
            while (str.indexOf(" ") == 0) {
                str = str.substring(1);
            }
            // 去掉结尾的空格
            while (str.lastIndexOf(" ") == str.length() - 1) {
                str = str.substring(0, str.length() - 1);
            }
        } else {
            str = "";
        }

        return str;
    }

    /**
     * Only null or zero length counts as empty, so " " is not empty.
     */
    public static boolean isEmpty(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }

        return false;
    }

    public static boolean isEmptyList(List list) {
        if (list == null || list.size() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isEmptyBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return true;
        }
        return false;
    }

    public static boolean isEmptyArray(String[] list) {
        if (list == null || list.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * The range runs from space (32) to '~' (126). DEL (127) and all non-ASCII characters fail.
     */
    public static boolean isPrintableChar(char c) {
        return c >= 32 && c <= 126;
    }

    /**
     * ASCII only, so 'é' returns false. keepAlphanumeric uses Character.isLetter instead.
     */
    public static boolean isLetter(char c) {
        return ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'));
    }

    public static boolean isDigit(char c) {
        return (c >= '0' && c <= '9');
    }

    /**
     * URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c". Null or empty input, or a
     * failed encode, returns the input unchanged.
     */
    public static String urlEncode(String str) {
        if (isEmpty(str)) {
            return str;
        }

        String charset = "UTF-8";
        try {
            str = URLEncoder.encode(str, charset);
        } catch (Exception e) {
            Logger.error("getURLEncodeString", e);
        }
        return str;
    }

    public static String urlEncodeWithCharset(String str, String charset) {
        // Any exception, including a bad charset name or null input, is swallowed, and the input
        // is returned unencoded.
        try {
            str = URLEncoder.encode(str, charset);
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * 对手机号或邮箱进行部分隐藏
     */
    public static String maskAccount(String account) {
        if (!isEmpty(account)) {
            // The presence of '@' alone decides between the email and phone masks.
            if (account.contains("@")) {
                account = maskEmail(account);
            } else {
                account = maskPhone(account);
            }
        }

        return account;
    }

    /**
     * 邮箱地址掩码处理
     */
    public static String maskEmail(String email) {
        if (!isEmpty(email)) {
            if (AccountValidator.isEmail(email)) {
                if (email.length() >= 8) {
                    email = email.substring(0, 3) + "****" + email.substring(email.length() - 3, email.length());
                } else {
                    String emailTemp = email.substring(0, email.lastIndexOf("@"));
                    email = emailTemp + "****" + email.substring(email.lastIndexOf("@"));
                }
            }
        }
        return email;
    }

    /**
     * 手机号掩码处理
     */
    public static String maskPhone(String account) {
        if (!isEmpty(account)) {
            if (AccountValidator.isPhone(account)) {
                // Characters 3..6 are replaced, so "13812345678" becomes "138****5678". A phone
                // string shorter than 7 characters would throw StringIndexOutOfBoundsException
                // here.
                account = account.substring(0, 3) + "****" + account.substring(7, account.length());
            }
        }
        return account;
    }

    /**
     * 清洗文本
     */
    public static String cleanText(String text) {
        if (text.contains("")) {
            text = text.replace("", "");
        }
        if (text.contains("")) {
            text = text.replace("", "");
        }
        return text;
    }

    /**
     * 对用户信息进行掩码处理(仅手机号，邮箱等)隐私保护
     */
    public static String maskSensitive(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }

        String maskValue = name;
        // The phone test runs first. Email detection then uses matchesPattern rather than
        // AccountValidator.isEmail, while the masking rules are the same as in maskEmail. Null or
        // empty input is returned unchanged.
        if (AccountValidator.isPhone(name)) {
            maskValue = name.substring(0, 3) + "****" + name.substring(7);
        } else {
            boolean isEmail = matchesPattern(name);
            if (isEmail) {
                String emailTemp;
                if (name.length() >= 8) {
                    maskValue = name.substring(0, 3) + "****" + name.substring(name.length() - 3);
                } else {
                    emailTemp = name.substring(0, name.lastIndexOf("@"));
                    maskValue = emailTemp + "****" + name.substring(name.lastIndexOf("@"));
                }
            }
        }

        return maskValue;
    }

    public static boolean containsMatch(String string) {
        Pattern pattern = Pattern.compile("");
        Matcher m = pattern.matcher(string);

        // find() looks for a match anywhere in the string, while matchesPattern requires the whole
        // string to match.
        boolean b = m.find();
        return b;
    }

    public static String highlightMatches(String text, String filter) {
        // Null or empty text or filter returns "", not the original text.
        if (isEmpty(text) || isEmpty(filter))
            return "";

        // The filter is cleaned with removeMatches, lowercased and stripped of '&' before the
        // regex is built from it.
        String filterStr = removeMatches(filter).toLowerCase();
        filterStr = filterStr.replace("&", "");

        StringBuilder linkStrBuilder = new StringBuilder();
        String linkString = null;

        // A leading "[...]" prefix is split off and added back unchanged at the end, so it is
        // never highlighted. Without a ']' the prefix is empty and text is left whole.
        if (text.startsWith("[")) {
            linkString = text.substring(0, text.indexOf("]") + 1);
            text = text.substring(text.indexOf("]") + 1);
        }

        String endTag = null;
        if (text.contains("")) {
            endTag = text.substring(text.indexOf(""));
            text = text.substring(0, text.indexOf(""));
        }

        StringBuilder regSb = new StringBuilder();
        regSb.append("");
        for (int i = 0; i < filterStr.length(); i++) {
            char curChar = filterStr.charAt(i);

            String curCharUpperCase = String.valueOf(curChar).toUpperCase();
            if (StringUtil.isEmpty(curCharUpperCase)) {
                curCharUpperCase = "";
            }
            // Each filter character becomes a class holding both its cases, for example 'a'
            // becomes "[aA]", so matching ignores case one character at a time.
            regSb.append("[").append(curChar).append(curCharUpperCase).append("]");
            regSb.append("");
        }
        String regEx = regSb.toString();

        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text);

        ArrayList<String> lists = new ArrayList<>();// 主要匹配项
        ArrayList<String> strs = new ArrayList<>();
        ArrayList<Integer> starts = new ArrayList<>();
        ArrayList<Integer> ends = new ArrayList<>();

        // Each non-overlapping match is recorded with its text and offsets for the rebuild below.
        while (m.find()) {
            lists.add(m.group());
            starts.add(m.start());
            ends.add(m.end());
        }

        if (!isEmptyList(lists)) {
            if (lists.size() == 1) {
                if (text.equals(lists.get(0))) {
                    strs.add(wrapHighlight(lists.get(0)));
                } else {
                    strs.add(text.replaceFirst(lists.get(0), wrapHighlight(lists.get(0))));
                }
            } else {
                // With several hits the text is rebuilt from offsets: the part before the first
                // hit, each hit wrapped, the gaps between hits and the tail. For example "banana"
                // with filter "an" gives "b" + wrap("an") + wrap("an") + "a".
                strs.add(text.substring(0, starts.get(0)));

                for (int i = 0; i < lists.size(); i++) {
                    strs.add(wrapHighlight(text.substring(starts.get(i), ends.get(i))));

                    if (i + 1 < lists.size()) {
                        if (ends.get(i) != starts.get(i + 1)) {
                            strs.add(text.substring(ends.get(i), starts.get(i + 1)));
                        }
                    } else {
                        strs.add(text.substring(ends.get(i), text.length()));
                    }
                }
            }
        }

        // When nothing matched, the text goes out unchanged.
        if (!isEmptyList(strs)) {
            for (String string : strs) {
                linkStrBuilder.append(string);
            }
        } else {
            linkStrBuilder.append(text);
        }

        if (!StringUtil.isEmpty(endTag)) {
            linkStrBuilder.append(endTag);
        }

        if (!StringUtil.isEmpty(linkString)) {
            return linkString + linkStrBuilder.toString();
        }

        return linkStrBuilder.toString();
    }

    public static String wrapHighlight(String keyWord) {
        // Empty keywords return "", so no empty font tags are produced.
        if (isEmpty(keyWord)) {
            return "";
        }

        String wrap = "<font color=\"#ff6f6f\">";
        String wrapEnd = "</font>";

        StringBuilder sb = new StringBuilder();
        sb.append(wrap).append(keyWord).append(wrapEnd);

        return sb.toString();
    }

    public static Spanned intToSpanned(int intValue) {
        return toHtmlSpanned(String.valueOf(intValue));
    }


    /**
     * 检查string是否包含的字符都是GBK内的字符
     * 
     * @param text 需要查询的文本
     *
     */
    public static boolean isGbkText(String text) {
        // Text is checked one character at a time. Single characters that parse as integers are
        // skipped, and the rest are converted to half-width and encoded.
        try {
            for (int i = 0; i < text.length(); i++) {
                String s = text.substring(i, i + 1);
                if (!isInteger(s)) {
                    String str = toHalfWidth(s);
                    byte[] c;
                    c = str.getBytes("");
                    // A character that encodes to fewer than 2 bytes makes the whole text fail, so
                    // a plain ASCII letter returns false.
                    if (c.length < 2) {
                        return false;
                    }
                    Integer head = new Integer(c[0] & 0xff);
                    Integer last = new Integer(c[1] & 0xff);

                    // A byte pair passes if it falls in any of three lead/trail ranges: lead
                    // 0x81..0xA0 with trail 0x40..0x7E or 0x80..0xFE; lead 0xAA..0xFE with trail
                    // 0x40..0x7E or 0x80..0xA0; or lead 0xB0..0xF7 with trail 0xA1..0xFE.
                    if (head != 0) {
                        if (!((head >= 0x81 && head <= 0xA0) &&
                                (last >= 0x40 && last <= 0x7E || last >= 0x80 && last <= 0xFE))) {
                            if (!((head >= 0xAA && head <= 0xFE) &&
                                    (last >= 0x40 && last <= 0x7E || last >= 0x80 && last <= 0xA0)))
                                if (!((head >= 0xB0 && head <= 0xF7) && (last >= 0xA1 && last <= 0xFE))) {
                                    return false;
                                }
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            // Any exception is logged, and the text is reported as valid (true).
            Logger.exception("StringTool", e);
            return true;
        }

    }

    public static String getPlatform() {
        return "android";
    }



    /**
     * The product id is empty, so the header starts directly with payTime.
     */
    public static String buildCodeSimple(String name, String phone, String payTime) {
        return buildCode(name, phone, payTime, "");
    }
}
