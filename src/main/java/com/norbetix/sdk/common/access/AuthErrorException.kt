/*
 * Exception that BaseAccess reports when a response body carries code 401.
 */
package com.norbetix.sdk.common.access

class AuthErrorException(msg: String) : Exception(msg)
