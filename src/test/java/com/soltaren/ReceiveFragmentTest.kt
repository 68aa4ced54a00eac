package com.soltaren

import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class ReceiveFragmentTest {
    private val server = MockWebServer()
    private val roomsCreated = AtomicInteger()
    private val downloadsOfB = AtomicInteger()

    @After
    fun stop() = server.shutdown()

    private fun serve(createRoom: String, bytes: Map<String, ByteArray> = emptyMap(), createDelayMs: Long = 0) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                return when (url.encodedPath) {
                    "/api/create_room.php" -> MockResponse().setBody(createRoom)
                        .setHeadersDelay(createDelayMs, TimeUnit.MILLISECONDS).also { roomsCreated.incrementAndGet() }
                    "/api/room_files.php" -> MockResponse().setBody(
                        if (url.queryParameter("room") != "ROOM42") """{"ok":false,"error":"unknown room"}"""
                        else """{"ok":true,"files":[{"file_code":"AAA111","original_name":"a.txt","size":5},""" +
                            """{"file_code":"BBB222","original_name":"b.bin","size":20000}]}""")
                    // b.bin's first download fails; the next poll fetches it again.
                    "/api/download.php" -> if (url.queryParameter("code") == "BBB222" && downloadsOfB.getAndIncrement() == 0)
                        MockResponse().setResponseCode(500) else bytes[url.queryParameter("code")]
                        ?.let { MockResponse().setBody(Buffer().write(it)) } ?: MockResponse().setResponseCode(404)
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start()
        prefs().edit().putString("server_url", server.url("/").toString()).commit()
    }

    @Test
    fun receivesTheRoomsFilesIntoDownloadsHistoryAndTheIncomingList() {
        val bytes = mapOf("AAA111" to "hello".toByteArray(), "BBB222" to ByteArray(20_000) { it.toByte() })
        serve("""{"ok":true,"room":"ROOM42","qr_url":"http://127.0.0.1/r?room=ROOM42"}""", bytes)
        val activity = startMain()
        activity.select(R.id.nav_receive)
        val status = activity.findViewById<TextView>(R.id.status)
        waitUntil { status.text.toString() == "error: HTTP 500" }
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.downloadProgress).visibility)
        waitUntil { status.text.toString() == "received: b.bin" }

        assertNotNull(activity.findViewById<ImageView>(R.id.qrImage).drawable)
        val context = RuntimeEnvironment.getApplication()
        val downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        for ((code, data) in bytes) assertArrayEquals(data, File(downloads, "soltaren_$code").readBytes())
        assertEquals(
            listOf("received a.txt AAA111 5 ROOM42", "received b.bin BBB222 20000 ROOM42"),
            HistoryStore.all(context).map { "${it.direction} ${it.name} ${it.code} ${it.size} ${it.room}" })
        val list = activity.findViewById<RecyclerView>(R.id.incomingList)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("b.bin", list.getChildAt(0).findViewById<TextView>(R.id.name).text.toString())
        assertEquals("a.txt", list.getChildAt(1).findViewById<TextView>(R.id.name).text.toString())

        // Once the user leaves the screen, the 30-second refresh makes no more rooms.
        activity.select(R.id.nav_files)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, roomsCreated.get())
    }

    @Test
    fun leavingWhileTheRoomIsMadeStartsNoPolling() {
        serve("""{"ok":true,"room":"ROOM42","qr_url":"http://127.0.0.1/r?room=ROOM42"}""", createDelayMs = 1000)
        val activity = startMain()
        activity.select(R.id.nav_receive)
        activity.select(R.id.nav_files)
        val end = System.currentTimeMillis() + 2000
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(1, server.requestCount)
    }

    @Test
    fun aRefusedRoomShowsTheServersError() {
        serve("""{"ok":false,"error":"no rooms left"}""")
        val activity = startMain()
        activity.select(R.id.nav_receive)
        val status = activity.findViewById<TextView>(R.id.status)
        waitUntil { status.text.isNotEmpty() }
        assertEquals("error: no rooms left", status.text.toString())
    }
}
