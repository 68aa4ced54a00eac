package com.soltaren

import android.content.Intent
import android.widget.TextView
import com.google.mlkit.common.sdkinternal.MlKitContext
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScannerActivityTest {
    private val server = MockWebServer()
    private val context = RuntimeEnvironment.getApplication()
    private val file = File(context.cacheDir, "big.bin")
    private val bytes = ByteArray(2 * 1024 * 1024 + 100) { (it % 251).toByte() }

    @After
    fun stop() = server.shutdown()

    private fun scanner(): ScannerActivity {
        file.writeBytes(bytes)
        // On a device the manifest's MlKitInitProvider does this at start; Robolectric starts no providers.
        MlKitContext.initializeIfNeeded(context)
        val intent = Intent(context, ScannerActivity::class.java).putExtra("file_uri", pickedUri(file.name).toString())
        return Robolectric.buildActivity(ScannerActivity::class.java, intent).setup().get()
    }

    private fun serve(vararg answers: MockResponse) {
        answers.forEach(server::enqueue)
        server.start()
        prefs().edit().putString("server_url", server.url("/").toString()).commit()
    }

    private fun ScannerActivity.call(method: String, raw: String): Any? =
        ScannerActivity::class.java.getDeclaredMethod(method, String::class.java).apply { isAccessible = true }.invoke(this, raw)

    @Test
    fun uploadsTheFileInTwoChunksFinalizesAndRecordsItAsSent() {
        serve(MockResponse(), MockResponse(), MockResponse().setBody("""{"ok":true,"file_code":"F1LE"}"""))
        val activity = scanner()
        activity.call("handleScan", "http://127.0.0.1/r?room=ROOM42")
        waitUntil { activity.isFinishing }

        val uploadIds = mutableSetOf<String>()
        for (i in 0..1) {
            val request = server.takeRequest()
            assertEquals("/api/upload_chunk.php", request.path)
            val parts = mutableMapOf<String, ByteArray>()
            MultipartReader(request.body, request.getHeader("Content-Type")!!.substringAfter("boundary=")).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    parts[part.headers["Content-Disposition"]!!.substringAfter("name=\"").substringBefore('"')] = part.body.readByteArray()
                }
            }
            val fields = parts.filterKeys { it != "chunk" }.mapValues { String(it.value) }
            uploadIds += fields["upload_id"]!!
            assertEquals(mapOf("room" to "ROOM42", "upload_id" to fields["upload_id"], "chunk_index" to "$i",
                "total_chunks" to "2", "file_name" to "report.pdf", "file_size" to "${bytes.size}",
                "mime" to "application/pdf"), fields)
            val start = i * 2 * 1024 * 1024
            assertArrayEquals(bytes.copyOfRange(start, minOf(start + 2 * 1024 * 1024, bytes.size)), parts["chunk"])
        }
        val finalize = server.takeRequest()
        assertEquals("/api/finalize_upload.php", finalize.path)
        val json = JSONObject(finalize.body.readUtf8())
        assertEquals(listOf("ROOM42", uploadIds.single(), 2, "report.pdf", bytes.size, "application/pdf"),
            listOf("room", "upload_id", "total_chunks", "file_name", "file_size", "mime").map { json.get(it) })
        assertEquals(listOf(FileRecord("sent", "report.pdf", "F1LE", bytes.size.toLong(), HistoryStore.all(context)[0].time, "ROOM42")),
            HistoryStore.all(context))
    }

    @Test
    fun extractRoomTakesARoomOrCodeParameterOrAPlainCodeAndRejectsTheRest() {
        val activity = scanner()
        assertEquals("AB12", activity.call("extractRoom", "https://h/join?room=AB12"))
        assertEquals("CD34", activity.call("extractRoom", "https://h/join?lang=en&code=CD34"))
        assertEquals("Room2024", activity.call("extractRoom", "Room2024"))
        for (raw in listOf("abc", "ABCDEFGHIJKLM", "https://h/join?id=AB12", "AB 12")) assertNull(raw, activity.call("extractRoom", raw))

        activity.scanned = true
        activity.call("handleScan", "https://h/join?id=AB12")
        assertEquals("bad qr", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.scanned)
    }

    @Test
    fun withoutAServerAddressTheScannerCloses() {
        val activity = scanner()
        activity.call("handleScan", "ROOM42")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFailedChunkShowsTheErrorReenablesScanningAndRecordsNothing() {
        serve(MockResponse().setResponseCode(500))
        val activity = scanner()
        activity.scanned = true
        activity.call("handleScan", "ROOM42")
        val status = activity.findViewById<TextView>(R.id.uploadStatus)
        waitUntil { status.text.startsWith("error") }
        assertEquals("error: chunk 0 failed: 500", status.text.toString())
        assertFalse(activity.scanned)
        assertEquals(1, server.requestCount)
        assertEquals(emptyList<FileRecord>(), HistoryStore.all(context))
    }
}
