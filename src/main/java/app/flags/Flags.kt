package app.flags

object Flags {
    /** The bits of both, as a Long: PackageManager flags are folded with it. */
    @JvmStatic
    fun combine(flags: Number, other: Number): Number = flags.toLong() or other.toLong()
}
