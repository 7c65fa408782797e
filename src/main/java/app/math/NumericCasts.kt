/*
 * Forwards three numeric conversions, each passing its argument unchanged and returning the
 * converter's result.
 */
package app.math

/**
 * Delegates numeric conversions to [NumericConverter].
 */
object NumericCasts : NumericConverter() {
    /**
     * Lets Java callers invoke these as static methods without referencing INSTANCE.
     */
    @JvmStatic
    fun doubleToInt(value: Double): Int =
        NumericConverter.doubleToInt(value)

    @JvmStatic
    fun floatToInt(value: Float): Int =
        NumericConverter.floatToInt(value)

    @JvmStatic
    fun doubleToLong(value: Double): Long =
        NumericConverter.doubleToLong(value)
}
