/*
 * Seven clock styles, each with a numeric id and label; fromId maps an id back to its style, or
 * null if none matches.
 */
package com.welredex.data.model

enum class ClockStyle(val id: Int, val displayName: String) {
    STYLE_1(1, "Style 1"),
    STYLE_2(2, "Style 2"),
    STYLE_3(3, "Style 3"),
    STYLE_4(4, "Style 4"),
    STYLE_5(5, "Style 5"),
    STYLE_6(6, "Style 6"),
    STYLE_7(7, "Style 7");

    companion object {
        fun fromId(id: Int): ClockStyle? = entries.find { it.id == id }
    }
}
