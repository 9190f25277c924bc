package com.example.netpas.data

/**
 * The envelope of every backend answer: code 200 with data on success, another code with msg
 * otherwise.
 */
class Response<T>(var code: Int, var msg: String?, var data: T)
