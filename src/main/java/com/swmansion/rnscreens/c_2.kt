/*
 * Declares six methods. Four take a ScreenFragment.ScreenLifecycleEvent, one of which also gets a
 * FragmentWrapper, and one takes an alpha value and a closing flag.
 */
package com.swmansion.rnscreens

import unnamed.FragmentWrapper

interface c_2 {
    fun v()
    fun f(event: ScreenFragment.ScreenLifecycleEvent): Boolean
    fun a(event: ScreenFragment.ScreenLifecycleEvent, fragmentWrapper: FragmentWrapper)
    fun g(event: ScreenFragment.ScreenLifecycleEvent)
    fun j(alpha: Float, closing: Boolean)
    fun k(event: ScreenFragment.ScreenLifecycleEvent)
}
