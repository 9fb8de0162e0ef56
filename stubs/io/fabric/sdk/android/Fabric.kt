// Stand-in for Fabric, the crash reporting host not rebuilt here: starts nothing.
package io.fabric.sdk.android

import android.content.Context

class Fabric {
    companion object {
        /**
         * Does nothing; Fabric starts each kit.
         */
        @JvmStatic
        fun with(context: Context, vararg kits: Any) {
        }
    }
}
