/*
 * One-value callback, used by AudioUtils.initTTS to report readiness.
 */
package com.elvimex.devs.abcdforkids.Utils

interface Consumer<in T> {
    fun onConsume(value: T)
}
