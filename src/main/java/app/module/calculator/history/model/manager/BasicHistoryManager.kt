/*
 * Stores the basic calculator history as one JSON array under a single cache key: getHistoryList
 * parses it, addHistory edits the parsed list, saveList writes it back and clear blanks the key.
 */
package app.module.calculator.history.model.manager

import android.text.TextUtils
import com.common.utils.PreferenceStore as Cache
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.module.calculator.history.model.HistoryEntity

/**
 * Keeps the basic history list as JSON in the cache.
 */
object BasicHistoryManager {

    private const val HISTORY_KEY = "basic_history_manager"

    fun saveList(list: MutableList<HistoryEntity>) {
        if (list.isEmpty()) {
            return
        }
        val json = Gson().toJson(list)
        Cache.put(HISTORY_KEY, json)
    }


    fun addHistory(historyEntity: HistoryEntity) {
        val list = getHistoryList()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            // Drops every earlier entry with the same id, so stored ids [1,2,3] plus id 2 give
            // [1,3,2].
            if (next.id == historyEntity.id) {
                iterator.remove()
            }
        }
        list.add(historyEntity)
        saveList(list)
    }

    fun getHistoryList(): MutableList<HistoryEntity> {
        val json = Cache.getString(HISTORY_KEY)
        // A blank or missing value, such as the one clear leaves, reads as a new empty list.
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
