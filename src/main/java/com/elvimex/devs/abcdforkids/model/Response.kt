/*
 * Top-level holder of a version number and a list of lesson groups.
 */
package com.elvimex.devs.abcdforkids.model

class Response(var version: Int?=null, var data: List<Lessons>? = null)
