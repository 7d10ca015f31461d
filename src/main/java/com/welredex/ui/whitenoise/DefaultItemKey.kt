/*
 * Key function that ignores its item and always returns null.
 */
package com.welredex.ui.whitenoise

private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
