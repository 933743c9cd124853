/*
 * Pairs an access token and its exp value with a refresh token.
 */
package com.dravevel.resource.resource.investigation.bean

data class TokenBean(
    val accessToken: AccessToken,
    val refreshToken: RefreshToken
)

data class AccessToken(
    val token: String,
    val exp: Long
)

data class RefreshToken(
    val token: String
)
