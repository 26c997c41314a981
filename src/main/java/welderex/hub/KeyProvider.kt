package welderex.hub

import com.welderex.framework.base.AppBaseApplication
import java.security.SecureRandom

/**
 * Makes the token that the app's database key is built from: 16 random letters and digits. The
 * caller keeps it, so one install keeps one token.
 */
object KeyProvider {
    private const val ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    fun getKey(app: AppBaseApplication): String? {
        val random = SecureRandom()
        // 62 symbols and 16 draws give about 95 bits. Every call makes a new token.
        return String(CharArray(16) { ALPHABET[random.nextInt(ALPHABET.length)] })
    }
}
