/*
 * Serializable group of lesson entries, with its own type and url.
 */
package com.elvimex.devs.abcdforkids.model

import java.io.Serializable

class Lessons(var type: String? = null, var url: String? = null, var value: List<LessonDetails>? = null) : Serializable
