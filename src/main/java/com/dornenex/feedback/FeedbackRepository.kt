/*
 * Fetches feedback text from the data source on the IO dispatcher and publishes it through the
 * feedback LiveData when the call succeeds.
 */
package com.dornenex.feedback

import androidx.lifecycle.MutableLiveData
import com.app.feedback.base.BaseRepository
import com.common.bean.FeedbackBean
import com.common.bean.result.ApiResult
import data.remote.api.FeedbackDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackRepository(
    private val dataSource: FeedbackDataSource = FeedbackDataSource(),
) : BaseRepository() {
    val feedback = MutableLiveData<String>()

    fun getFeedback(bean: FeedbackBean) = launch {
        val response = withContext(Dispatchers.IO) {
            dataSource.fetch(bean)
        }
        // Any non-success result is ignored, so feedback keeps its previous value and observers
        // get no update.
        if (response is ApiResult.Success) {
            feedback.value = response.data
        }
    }
}
