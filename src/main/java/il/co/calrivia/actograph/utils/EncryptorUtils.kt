/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters.
 */
package il.co.calrivia.actograph.utils

import java.math.BigInteger
import java.security.MessageDigest

class EncryptorUtils {
    companion object {
        fun md5(input: String): String {
            val md = MessageDigest.getInstance("MD5")
            // BigInteger drops leading zeros, and padStart puts them back.
            return BigInteger(1, md.digest(input.toByteArray())).toString(16).padStart(32, '0')
        }
    }

}
