package com.common.bean

/**
 * A feedback message and the sender's contact (may be empty).
 */
data class FeedbackBean(val content: String, val contact: String = "")
