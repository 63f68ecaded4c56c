package com.zenvevex.api.entity.v2

import com.zenvevex.api.moshi.SetDefaultIfNull

internal class SetDefaultIfNullAnnotation(
    private val text: String = "\u0000"
) : SetDefaultIfNull {

    override fun annotationType(): Class<out Annotation> = SetDefaultIfNull::class.java

    override fun value(): String = text

    /**
     * Equality compares only value(), so this matches any SetDefaultIfNull with the same text.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is SetDefaultIfNull) return false
        if (value() != other.value()) return false
        return true
    }

    override fun hashCode(): Int = 0x4f9c270f xor text.hashCode()

    override fun toString(): String = "@com.zenvevex.api.moshi.SetDefaultIfNull(value=$text)"
}
