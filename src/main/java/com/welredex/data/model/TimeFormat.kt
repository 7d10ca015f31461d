/*
 * Twelve- and twenty-four-hour clock formats, each carrying its hour count as value.
 */
package com.welredex.data.model

enum class TimeFormat(val value: Int) {
    FORMAT_12(12),
    FORMAT_24(24)
}
