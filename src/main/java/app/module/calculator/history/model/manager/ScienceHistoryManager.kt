/*
 * Works like the basic history but under its own cache key, so the two histories never share
 * entries; each read parses the whole JSON array and each add rewrites the whole array.
 */
package app.module.calculator.history.model.manager

import android.text.TextUtils
import com.common.utils.PreferenceStore as Cache
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.module.calculator.history.model.HistoryEntity

/**
 * Keeps the science history list as JSON in the cache.
 */
object ScienceHistoryManager {

    private const val HISTORY_KEY = "science_history_manager"

    fun saveList(list: MutableList<HistoryEntity>) {
        // An empty list writes nothing, so clear is the way to empty the stored value.
        if (list.isEmpty()) {
            return
        }
        val json: String = Gson().toJson(list)
        Cache.put(HISTORY_KEY, json)
    }


    fun addHistory(historyEntity: HistoryEntity) {
        val list = getHistoryList()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.id == historyEntity.id) {
                iterator.remove()
            }
        }
        // Adding after the removal puts the newest entry last, and the list handed to saveList is
        // never empty.
        list.add(historyEntity)
        saveList(list)
    }

    fun getHistoryList(): MutableList<HistoryEntity> {
        val json: String = Cache.getString(HISTORY_KEY)
        if (TextUtils.isEmpty(json)) {
            return mutableListOf()
        }
        val listType = object : TypeToken<List<HistoryEntity>>() {}.type
        return Gson().fromJson(json, listType)
    }

    fun clear() {
        Cache.put(HISTORY_KEY, "")
    }

}
