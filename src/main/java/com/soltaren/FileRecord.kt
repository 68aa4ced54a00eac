package com.soltaren

/** One sent or received file in the history; direction is "sent" or "received", time in ms. */
data class FileRecord(
    val direction: String,
    val name: String,
    val code: String,
    val size: Long,
    val time: Long,
    val room: String,
)
