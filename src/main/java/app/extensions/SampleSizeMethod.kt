package app.extensions

/** How a computed sample size becomes the one the decoder is given. */
sealed class SampleSizeMethod {
    abstract fun sample(sampleSize: Int): Int

    /** The largest power of two not above the size (at least 1), as BitmapFactory would round it. */
    object PowerOfTwo : SampleSizeMethod() {
        override fun sample(sampleSize: Int): Int = Integer.highestOneBit(maxOf(sampleSize, 1))
    }
}
