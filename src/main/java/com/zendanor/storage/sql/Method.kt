/*
 * Two sort directions, matching the SQL keywords ASC and DESC.
 */
package com.zendanor.storage.sql

enum class Method {
    ASC, DESC
}
