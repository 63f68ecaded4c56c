package report

import java.util.UUID

/**
 * Generator of random unique ids.
 */
internal class UuidGenerator {

    companion object {
        @JvmStatic
        fun randomUuid(): UUID {
            // Version 4 UUID from a cryptographically strong random source.
            return UUID.randomUUID()
        }
    }
}
