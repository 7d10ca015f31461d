package com.welredex.ui.components

/**
 * The documents the agreement dialog links to; each opens its own viewer.
 */
enum class ProtocolType {
    PRIVACY_POLICY,
    TERMS_OF_SERVICE
}
