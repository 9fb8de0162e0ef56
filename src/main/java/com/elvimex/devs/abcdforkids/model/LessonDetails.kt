/*
 * Serializable holder for one lesson entry: name, word, url, day and a color flag.
 */
package com.elvimex.devs.abcdforkids.model

import java.io.Serializable

class LessonDetails(
    var name: String? = null,
    var word: String? = null,
    var url: String? = null,
    var day: String? = null,
    var color: Boolean = false
) : Serializable
