/*
 * HTTP methods for the client's requests; GET is the only one.
 */
package com.welbefen.client.http;

public enum HttpMethod {
    GET
}
