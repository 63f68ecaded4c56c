/*
 * Declares an abstract operation on a bit count, and its companion forwards every call to a stored
 * c_2.
 */
package k7

import java.io.Serializable

abstract class c_2 {
    abstract fun b(bitCount: Int): Int

    companion object a_2 : c_2(), Serializable {
        private val p: c_2 = Z6.b_2.a.b()

        override fun b(bitCount: Int): Int = p.b(bitCount)
    }
}
