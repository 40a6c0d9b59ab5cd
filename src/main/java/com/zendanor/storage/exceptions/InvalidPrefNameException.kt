/*
 * Exception for a rejected pref name, carrying the given reason in its message.
 */
package com.zendanor.storage.exceptions

class InvalidPrefNameException(reason: String = "") : Exception("attempted to create pref with invalid name: REASON:: $reason")
