/*
 * Builds request signatures and device-bound MD5 hashes, compares two sets of four keys, and
 * computes hex digests. signRequest appends a random nonce, a timestamp and an MD5 over the data,
 * the nonce and SECRET_KEY_B. The two hashWithSecret methods combine SECRET_KEY_A, the value of
 * DeviceIdentity.Companion.getDeviceSn2() and the input in different orders. The hashing and
 * digest methods log any exception through Logger and return an empty string instead of throwing.
 */
package welderex.hub;

import com.welderex.log.api.WelderexLogApi;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class HashUtil {
    
    public static final String TAG = "SecureUtil";
    private static final String SECRET_KEY_A = "YOUR_SECRET_KEY_A";
    private static final String SECRET_KEY_B = "YOUR_SECRET_KEY_B";
    /**
     * A single SecureRandom, created when the class loads, is shared by every signRequest call.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();
    
    /**
     * Compares the A, B and C keys directly and the D keys conditionally. If any compared pair
     * differs, it joins all eight values into one line and passes it to WelderexLogApi. Any
     * exception, including a null key from sdkConfigDao, is caught and logged rather than thrown.
     */
    public static void logSignatureMismatch(DbKeyStore sdkConfigDao, AppConfig appConfig)
    {
        try
        {
            String keyA1 = sdkConfigDao.getKeyA();
            String keyB1 = sdkConfigDao.getKeyB();
            String keyC1 = sdkConfigDao.getKeyC();
            String keyD1 = sdkConfigDao.getKeyD();
            String keyA2 = appConfig.getKeyA();
            String keyB2 = appConfig.getKeyB();
            String keyC2 = appConfig.getKeyC();
            String keyD2 = appConfig.getKeyD();
            boolean isMismatch = false;
            if (!sdkConfigDao.getKeyA().equals(keyA2))
            {
                isMismatch = true;
            }
            if (!keyB1.equals(keyB2))
            {
                isMismatch = true;
            }
            if (!keyC1.equals(keyC2))
            {
                isMismatch = true;
            }
            // D is compared only when keyD1 contains '|' after its first character, and then only
            // the part before the first '|'; for example "x|y" is compared as "x". With no '|', or
            // a leading one, D never causes a mismatch.
            int dPos = keyD1.indexOf("|");
            if (dPos > 0)
            {
                keyD1 = keyD1.substring(0, dPos);
                if (!keyD1.equals(keyD2))
                {
                    isMismatch = true;
                }
            }
            if (isMismatch)
            {
                StringBuffer sb = new StringBuffer();
                sb.append("A1:");
                sb.append(keyA1);
                sb.append("  ");
                sb.append("B1:");
                sb.append(keyB1);
                sb.append("  ");
                sb.append("C1:");
                sb.append(keyC1);
                sb.append("  ");
                sb.append("D1:");
                sb.append(keyD1);
                sb.append("  ");
                sb.append("A2:");
                sb.append(keyA2);
                sb.append("  ");
                sb.append("B2:");
                sb.append(keyB2);
                sb.append("  ");
                sb.append("C2:");
                sb.append(keyC2);
                sb.append("  ");
                sb.append("D2:");
                sb.append(keyD2);
                WelderexLogApi.INSTANCE.nLog(sb.toString());
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, e);
        }
    }


    
    public static String signRequest(String rawData)
    {
        // nextInt(65535) yields 0 to 65534, and the nonce joins it with the current millisecond
        // time; for example "4821.1000".
        int nonceRandom = NONCE_RANDOM.nextInt(65535);
        String nonce = nonceRandom + "." + System.currentTimeMillis();
        // For rawData "abc" and that nonce, the result is "abc|4821.1000|" followed by the md5 of
        // "abc4821.1000" plus SECRET_KEY_B. The data, nonce and hash appear in that order,
        // separated by '|'.
        String signature = rawData + "|" + nonce + "|" + StringUtils.Companion.md5(rawData + nonce + SECRET_KEY_B);
        return signature;
    }
    
    public static String hashWithSecretPrefix(String rawData)
    {
        // The secret comes first, then the device value, then the data. The successful result
        // always starts with "n" ahead of the hex digest.
        String input = SECRET_KEY_A + DeviceIdentity.Companion.getDeviceSn2() + rawData;
        try
        {
            StringBuilder sb = new StringBuilder();
            MessageDigest md = MessageDigest.getInstance("MD5");
            sb.append("n");
            // getBytes() uses the platform default charset, which is UTF-8 on Android, so
            // non-ASCII input is hashed from its UTF-8 bytes there.
            sb.append(StringUtil.toHexString(md.digest(input.getBytes())));
            return sb.toString();
        }
        catch (Exception e)
        {
            Logger.error(TAG, e);
        }
        return "";
    }
    
    public static String hashWithSecretSuffix(String rawData)
    {
        // This is the same as hashWithSecretPrefix except that the device value follows the data,
        // so the two methods give different hashes for the same input.
        String input = SECRET_KEY_A + rawData + DeviceIdentity.Companion.getDeviceSn2();
        try
        {
            StringBuilder sb = new StringBuilder();
            MessageDigest md = MessageDigest.getInstance("MD5");
            sb.append("n");
            sb.append(StringUtil.toHexString(md.digest(input.getBytes())));
            return sb.toString();
        }
        catch (Exception e)
        {
            Logger.error(TAG, e);
        }
        return "";
    }

    /**
     * The digest of the input's UTF-8 bytes under the algorithm (such as "SHA-1") as hex text,
     * upper-case when toUpperCase is set.
     */
    public static String digest(String algorithm, String input, boolean toUpperCase)
    {
        try
        {
            // An unknown algorithm name throws NoSuchAlgorithmException inside the try, so the
            // method logs it and returns "".
            String hex = StringUtil.bytesToHex(MessageDigest.getInstance(algorithm).digest(input.getBytes("UTF-8")));
            return toUpperCase ? hex.toUpperCase() : hex.toLowerCase();
        }
        catch (Exception e)
        {
            Logger.error(TAG, e);
        }
        return "";
    }
}
