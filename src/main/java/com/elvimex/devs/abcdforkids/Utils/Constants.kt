/*
 * Shared constants: two integer codes and the key "position".
 */
package com.elvimex.devs.abcdforkids.Utils

class Constants {
    companion object {
        const val ALPHABET:Int = 0
        const val MONTHS:Int = 7
        const val POSITION:String = "position"
    }
}
