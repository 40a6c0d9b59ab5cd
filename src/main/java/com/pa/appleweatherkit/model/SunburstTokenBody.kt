package com.pa.appleweatherkit.model

/**
 * Body of the two Sunburst token requests: the client application id.
 */
data class SunburstTokenBody(var appId: String)
