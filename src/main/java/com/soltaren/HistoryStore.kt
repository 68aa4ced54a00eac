package com.soltaren

import android.content.Context
import org.json.JSONObject
import java.io.File

/**
 * The history of sent and received files: one JSON object a line in the app's private storage,
 * so it survives a restart. Synchronized, so the IO dispatcher's threads may call it at once.
 */
object HistoryStore {
    private fun file(context: Context) = File(context.filesDir, "history.jsonl")

    @Synchronized
    fun add(context: Context, record: FileRecord) {
        val json = JSONObject()
            .put("direction", record.direction)
            .put("name", record.name)
            .put("code", record.code)
            .put("size", record.size)
            .put("time", record.time)
            .put("room", record.room)
        file(context).appendText(json.toString() + "\n")
    }

    /** The records in the order they were added. */
    @Synchronized
    fun all(context: Context): List<FileRecord> {
        val f = file(context)
        if (!f.exists()) return emptyList()
        return f.readLines().filter { it.isNotBlank() }.map {
            val j = JSONObject(it)
            FileRecord(j.getString("direction"), j.getString("name"), j.getString("code"),
                j.getLong("size"), j.getLong("time"), j.getString("room"))
        }
    }
}
