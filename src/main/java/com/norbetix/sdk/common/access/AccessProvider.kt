/*
 * Maps service names to classes registered in init and returns instances by name: a Kotlin
 * object's single instance, otherwise a new no-arg construction on each get.
 */
package com.norbetix.sdk.common.access

import com.norbetix.sdk.common.access.login.Login
import com.norbetix.sdk.common.access.meeting.Meeting
import com.norbetix.sdk.common.access.user.User
import kotlin.reflect.KClass

object AccessProvider {

    private val services = mutableMapOf<String, KClass<*>>()

    private fun register(name: String, clazz: KClass<*>) {
        services[name] = clazz
    }

    fun <T> get(name: String): T {
        // An unknown name throws IllegalArgumentException, and T is not checked, so a wrong type
        // fails where the result is used.
        val instance = services[name]?.objectInstance ?: services[name]?.java?.newInstance() ?: throw IllegalArgumentException("Service $name not found")
        return instance as T
    }

    init {
        register("User", User::class)
        register("Login", Login::class)
        register("Meeting", Meeting::class)
    }
}
