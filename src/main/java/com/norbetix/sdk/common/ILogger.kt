/*
 * Declares a leveled logging contract. For each level from v to wtf there are three overloads: a
 * message with extra arguments, a bare throwable, or both. The log overloads take the level as an
 * explicit Int priority instead.
 */
package com.norbetix.sdk.common

import org.jetbrains.annotations.NonNls

interface ILogger {
    fun v(@NonNls message: String?, vararg args: Any?)
    fun v(t: Throwable?)
    fun v(t: Throwable?, @NonNls message: String?, vararg args: Any?)

    fun d(@NonNls message: String?, vararg args: Any?)
    fun d(t: Throwable?)
    fun d(t: Throwable?, @NonNls message: String?, vararg args: Any?)

    fun i(@NonNls message: String?, vararg args: Any?)
    fun i(t: Throwable?)
    fun i(t: Throwable?, @NonNls message: String?, vararg args: Any?)

    fun w(@NonNls message: String?, vararg args: Any?)
    fun w(t: Throwable?)
    fun w(t: Throwable?, @NonNls message: String?, vararg args: Any?)

    fun e(@NonNls message: String?, vararg args: Any?)
    fun e(t: Throwable?)
    fun e(t: Throwable?, @NonNls message: String?, vararg args: Any?)

    fun wtf(@NonNls message: String?, vararg args: Any?)
    fun wtf(t: Throwable?)
    fun wtf(t: Throwable?, @NonNls message: String?, vararg args: Any?)

    /**
     * No range is checked for priority here, so its meaning is left to the implementation.
     */
    fun log(priority: Int, @NonNls message: String?, vararg args: Any?)
    fun log(priority: Int, t: Throwable?)
    fun log(priority: Int, t: Throwable?, @NonNls message: String?, vararg args: Any?)
}
