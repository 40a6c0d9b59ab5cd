/*
 * Single-method callback that hands an EasyCursor to the implementer.
 */
package com.zendanor.storage.sql

interface CursorCallback {
    fun onCursorQueried(cursor: EasyCursor)
}
