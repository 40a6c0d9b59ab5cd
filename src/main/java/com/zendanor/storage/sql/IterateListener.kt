/*
 * Single-method listener that receives an EasyCursor through each onNext call.
 */
package com.zendanor.storage.sql

interface IterateListener {
    fun onNext(cursor: EasyCursor)
}
