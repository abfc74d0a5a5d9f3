/*
 * Posts content and contact through the Retrofit service. Only code 200 succeeds, carrying data,
 * else msg, else empty text. Any other code, or any thrown Exception, becomes ApiResult.Error.
 */
package data.remote.api

import com.common.bean.FeedbackBean
import com.common.bean.result.ApiResult
import com.network.api.RetrofitClient

/**
 * Sends feedback to the backend; success carries the backend's reply text.
 */
class FeedbackDataSource {
    suspend fun fetch(bean: FeedbackBean): ApiResult<String> = try {
        val reply = RetrofitClient(1).createService().sendFeedback(bean.content, bean.contact)
        if (reply.code == 200) ApiResult.Success(reply.data ?: reply.msg.orEmpty())
        else ApiResult.Error
    } catch (e: Exception) {
        ApiResult.Error
    }
}
