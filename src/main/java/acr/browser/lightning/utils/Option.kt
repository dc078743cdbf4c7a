/*
 * Optional-value wrapper where fromNullable turns null into None, and value() unwraps Some to its
 * contents or None to null.
 */
package acr.browser.lightning.utils

sealed class Option<out T> {
    data class Some<T>(val some: T) : Option<T>()
    object None : Option<Nothing>()

    companion object {
        fun <T> fromNullable(value: T?): Option<T> = if (value != null) Some(value) else None
    }
}

fun <T> Option<T?>.value(): T? =
    when (this) {
        is Option.Some -> some
        Option.None -> null
    }
