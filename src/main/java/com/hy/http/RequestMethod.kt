package com.hy.http

/**
 * HTTP methods MyHttpClient can send. POST carries the params as a JSON body, GET as a query string.
 */
enum class RequestMethod {
    GET,
    POST
}
