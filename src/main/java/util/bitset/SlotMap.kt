/*
 * Holds ten int slots, with bit i of flags marking slot i as set; the named getters return their
 * fallback for an unset slot.
 */
package util.bitset

/**
 * Ten int slots together with a bit mask of the slots that have been set.
 */
class SlotMap {
        private var flags = 0
        private val slots = IntArray(10)

        /**
         * Reads the raw value even when the slot is unset, in which case it is 0.
         */
        fun valueAt(index: Int): Int = slots[index]

        val slot1OrMinusOne: Int
            get() = when {
                flags and (1 shl 1) != 0 -> slots[1]
                else -> -1
            }
        val slot7OrMax: Int
            get() = when {
                flags and (1 shl 7) != 0 -> slots[7]
                else -> 65535
            }
        val slot4OrIntMax: Int
            get() = when {
                flags and (1 shl 4) != 0 -> slots[4]
                else -> Int.MAX_VALUE
            }

        fun slot5OrDefault(defaultValue: Int): Int = when {
            flags and (1 shl 5) != 0 -> slots[5]
            else -> defaultValue
        }

        fun isSet(index: Int): Boolean = (flags and (1 shl index)) != 0
        /**
         * Copies only the slots set in other and leaves the rest here unchanged.
         */
        fun copyFrom(other: SlotMap) {
            for (i in 0..9) {
                if (other.isSet(i)) set(i, other.valueAt(i))
            }
        }

        /**
         * Out-of-range indexes are ignored; set(4, 7) makes flags 16, slot4OrIntMax 7 and size()
         * 1.
         */
        fun set(index: Int, value: Int): SlotMap {
            if (index !in slots.indices) return this
            val bit = 1 shl index
            flags = flags or bit
            slots[index] = value
            return this
        }

    fun size(): Int = Integer.bitCount(flags)

    companion object
}
