package com.common.bean.result

/**
 * Outcome of a backend call: its data, or an error.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    object Error : ApiResult<Nothing>()
}
