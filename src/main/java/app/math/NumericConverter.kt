package app.math

/**
 * Narrowing conversions: NaN becomes 0 and values past the target range are clamped to it.
 */
open class NumericConverter {
    companion object {
        fun doubleToInt(value: Double): Int = value.toInt()

        fun floatToInt(value: Float): Int = value.toInt()

        fun doubleToLong(value: Double): Long = value.toLong()
    }
}
