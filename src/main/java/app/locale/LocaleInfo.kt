/*
 * Declares a contract that supplies a language string and a time zone identifier.
 */
package app.locale

interface LocaleInfo {
    fun getLanguage(): String
    fun getTimeZoneId(): String
}
