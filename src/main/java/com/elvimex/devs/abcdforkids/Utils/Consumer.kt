package com.elvimex.devs.abcdforkids.Utils

/**
 * AudioUtils.initTTS calls onConsume only after successful initialization, always with true.
 */
interface Consumer<T> {
    fun onConsume(value: T)
}
