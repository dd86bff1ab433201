/*
 * Every method here, on the class and on its companion object, has an empty body, so calls have no
 * effect.
 */
package com.swmansion.rnscreens

import com.facebook.react.fabric.FabricUIManager

class a {

    fun a(fabricUIManager: FabricUIManager) {
        // noop
    }

    companion object a {
        fun b() {
            // noop
        }

        fun c(tag: Int) {
            // noop
        }

        fun a(tag: Int, view: Screen) {
            // noop
        }
    }
}
