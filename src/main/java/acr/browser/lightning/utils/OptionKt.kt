@file:JvmName("OptionKt")

package acr.browser.lightning.utils

/**
 * Flattens back to nullable: None and Some(null) both yield null.
 */
fun <T> Option<T?>.value(): T? =
    when (this) {
        is Option.Some -> some
        Option.None -> null
    }
