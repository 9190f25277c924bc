/*
 * Mutable data holder; imgContent, replyContent and replyTime may be null, others not.
 */
package com.example.netpas.data.bean

data class FeedbackBean(
    var createTime: String,
    var id: Int,
    var imgContent: String?,
    var replyContent: String?,
    var replyTime: String?,
    var textContent: String,
    var uid: Int
)
