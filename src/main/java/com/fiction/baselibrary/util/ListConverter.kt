package com.fiction.baselibrary.util

/** A list as the JSON text it is stored under. */
object ListConverter {
    fun convert(list: List<*>): String = JsonUtils.toJson(list)
}
