/*
 * Holds the fields that getToken serialises with Gson as the JSON body of its POST request.
 */
package com.pa.appleweatherkit.model

data class TokenBody(var sub: String,
                     var issuer: String,
                     var expiresIn: String,
                     var keyid: String,
                     var algorithm: String,
                     var hId: String)
