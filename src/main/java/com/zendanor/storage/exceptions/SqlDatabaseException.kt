/*
 * Exception whose message prefixes the given text with a fixed SQL database label.
 */
package com.zendanor.storage.exceptions

class SqlDatabaseException(message: String = "") : Exception("Sql Database Exception: $message")
