/*
 * Produces random tags: a 36-character UUID minus its four hyphens, leaving 32 hex characters.
 */
package flutter.ads

import java.util.UUID

object UuidGenerator {
    @JvmStatic
    fun generateUuid(): String {
        val uuid = UUID.randomUUID().toString()
        return uuid.replace("-", "")
    }
}
