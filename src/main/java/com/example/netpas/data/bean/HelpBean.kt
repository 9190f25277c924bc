/*
 * Mutable data holder of answer, ask and id, none nullable.
 */
package com.example.netpas.data.bean

data class HelpBean(
    var answer: String,
    var ask: String,
    var id: Int
)
