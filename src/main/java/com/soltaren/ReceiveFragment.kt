/*
 * Shows a QR code for a receive room that the server creates, then polls that room for files and
 * downloads each new one into app storage, adding it to the on-screen list and to HistoryStore.
 * onViewCreated creates a room at start, on each button press and every 30 seconds. Each
 * createRoom call replaces currentRoom, clears seenFiles and restarts the one polling job. That
 * job runs on IO outside the view's scope, switches to Main for every view update, and is
 * cancelled when a new room is made or the view is destroyed.
 */
package com.soltaren

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.File
import java.util.Collections

class ReceiveFragment : Fragment() {
    /**
     * Set by createRoom before polling restarts; the loop reads it on each pass and stamps it into
     * each history record.
     */
    private var currentRoom: String? = null
    /**
     * Holds the single polling job; startPolling cancels the old one before storing a new one, and
     * onDestroyView cancels it too.
     */
    private var pollTimer: Job? = null
    /**
     * Backing list of the adapter, newest first; it is changed only inside Main-dispatched blocks.
     */
    private val received = mutableListOf<FileRecord>()
    // Cleared on the main thread when a room is made, and filled by the polling loop on IO.
    private val seenFiles = Collections.synchronizedSet(mutableSetOf<String>())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_receive, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val qrImage = view.findViewById<ImageView>(R.id.qrImage)
        val refreshBtn = view.findViewById<Button>(R.id.refreshQrBtn)
        val status = view.findViewById<TextView>(R.id.status)
        val progress = view.findViewById<ProgressBar>(R.id.downloadProgress)
        val incomingList = view.findViewById<RecyclerView>(R.id.incomingList)
        incomingList.layoutManager = LinearLayoutManager(requireContext())
        incomingList.adapter = FileAdapter(received)

        val prefs = requireContext().getSharedPreferences("soltaren", Context.MODE_PRIVATE)
        val base = prefs.getString("server_url", "https://server.example")?.trimEnd('/') ?: ""

        // Room creation and its refresh write to the view, so they run in the view's scope and end with it.
        refreshBtn.setOnClickListener { viewLifecycleOwner.lifecycleScope.launch { try { createRoom(base, qrImage, status, incomingList, progress) } catch (e: Exception) { status.text = "error: ${e.message}" } } }
        // Creates the first room as soon as the view exists.
        viewLifecycleOwner.lifecycleScope.launch { try { createRoom(base, qrImage, status, incomingList, progress) } catch (e: Exception) { status.text = "error: ${e.message}" } }
        // auto-refresh QR every 30 seconds
        viewLifecycleOwner.lifecycleScope.launch {
            // Every 30 seconds a fresh room is created and polling restarts; failures are ignored
            // so the loop keeps running until the view is destroyed.
            while (true) { delay(30000); try { createRoom(base, qrImage, status, incomingList, progress) } catch (e: Exception) {} }
        }
    }

    private fun renderQr(qrImage: ImageView, status: TextView, data: String) {
        try {
            // The QR matrix is requested at 400 by 400 so it maps one-to-one onto the bitmap's
            // pixels.
            val w = 400; val h = 400
            val matrix = QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, w, h)
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
            // Copies the matrix pixel by pixel, 160000 setPixel calls, with set modules black and
            // the rest white.
            for (x in 0 until w) for (y in 0 until h) bmp.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
            qrImage.setImageBitmap(bmp)
        } catch (e: Exception) {
            // The error is only shown and not rethrown, so createRoom still goes on to reset
            // seenFiles and start polling.
            status.text = "qr error: ${e.message}"
        }
    }

    /**
     * POSTs an empty body to create a room; the reply must carry ok, room and qr_url, otherwise
     * the server's error text is thrown to the caller, which shows it or drops it.
     */
    private suspend fun createRoom(base: String, qrImage: ImageView, status: TextView, incomingList: RecyclerView, progress: ProgressBar) {
        val client = OkHttpClient()
        val req = Request.Builder().url("$base/api/create_room.php").post(ByteArray(0).toRequestBody()).build()
        // The request and the JSON parsing both run on IO; a missing body throws here.
        val j = withContext(Dispatchers.IO) { client.newCall(req).execute().use { r -> JSONObject(r.body!!.string()) } }
        if (!j.optBoolean("ok")) throw Exception(j.optString("error"))
        currentRoom = j.getString("room")
        val qrUrl = j.getString("qr_url")
        renderQr(qrImage, status, qrUrl)
        // Cleared after currentRoom changes, so files in the new room are all treated as new.
        seenFiles.clear()
        startPolling(base, incomingList, progress, status)
    }

    private fun startPolling(base: String, incomingList: RecyclerView, progress: ProgressBar, status: TextView) {
        pollTimer?.cancel()
        // The scope is not tied to the fragment's lifecycle, so only the explicit cancel calls
        // stop this loop.
        pollTimer = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                try {
                    val room = currentRoom ?: continue
                    val client = OkHttpClient()
                    val req = Request.Builder().url("$base/api/room_files.php?room=$room").build()
                    val j = client.newCall(req).execute().use { r -> JSONObject(r.body!!.string()) }
                    if (j.optBoolean("ok")) {
                        val arr = j.getJSONArray("files")
                        // New codes are gathered first and then downloaded one after another in
                        // the order the server listed them.
                        val newOnes = mutableListOf<JSONObject>()
                        for (i in 0 until arr.length()) {
                            val f = arr.getJSONObject(i)
                            val code = f.getString("file_code")
                            // Each code is recorded in seenFiles before its download starts, so
                            // later polls skip it; a failed download removes it again.
                            if (!seenFiles.contains(code)) {
                                seenFiles.add(code); newOnes.add(f)
                            }
                        }
                        for (f in newOnes) {
                            val code = f.getString("file_code")
                            val name = f.getString("original_name")
                            val size = f.getLong("size")
                            // download
                            withContext(Dispatchers.Main) { status.text = "downloading $name…"; progress.visibility = View.VISIBLE; progress.progress = 0 }
                            // A failed download is shown, writes no history entry, and is tried again
                            // on the next poll.
                            try { downloadFile(base, code, name, size, progress, status) } catch (e: Exception) {
                                seenFiles.remove(code)
                                withContext(Dispatchers.Main) { status.text = "error: ${e.message}"; progress.visibility = View.GONE }
                                continue
                            }
                            // The timestamp marks when the download finished, not when the server
                            // listed the file.
                            val record = FileRecord("received", name, code, size, System.currentTimeMillis(), currentRoom ?: "")
                            // The history entry is written before the list on screen is updated.
                            HistoryStore.add(requireContext(), record)
                            withContext(Dispatchers.Main) {
                                status.text = "received: $name"; progress.visibility = View.GONE
                                received.add(0, record); incomingList.adapter?.notifyItemInserted(0)
                            }
                        }
                    }
                } catch (e: Exception) { /* ignore */ }
                // Waits 2.5 seconds between polls, including after a failed poll.
                delay(2500)
            }
        }
    }

    /**
     * Streams one file into app storage and reports percent progress; any failure is thrown to the
     * polling loop, which shows it and allows a retry.
     */
    private suspend fun downloadFile(base: String, code: String, name: String, size: Long, progress: ProgressBar, status: TextView) {
        val client = OkHttpClient()
        val req = Request.Builder().url("$base/api/download.php?code=$code").build()
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}")
            val body = resp.body ?: throw Exception("no body")
            // Uses the response's Content-Length when it is positive, otherwise the size from the
            // listing; e.g. a length of -1 with a listed size of 5000 gives a total of 5000.
            val total = body.contentLength().takeIf { it > 0 } ?: size
            val dir = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: requireContext().filesDir
            // The saved name comes from the file code, not from the original name.
            val out = File(dir, "soltaren_$code")
            // Rejects a code whose path resolves outside the target folder, such as one containing
            // "../".
            if (!out.canonicalFile.toPath().startsWith(dir.canonicalFile.toPath())) throw Exception("invalid file code")
            body.byteStream().use { input ->
                out.outputStream().use { output ->
                    val buf = ByteArray(8192); var downloaded = 0L; var n: Int
                    while (input.read(buf).also { n = it } != -1) {
                        output.write(buf, 0, n); downloaded += n
                        if (total > 0) {
                            // For example, 8192 bytes downloaded of 16384 gives 50.
                            val pct = (downloaded * 100 / total).toInt()
                            // Each chunk switches to Main to update the bar, because views may
                            // only be touched there.
                            withContext(Dispatchers.Main) { progress.progress = pct }
                        }
                    }
                    output.flush()
                }
            }
        }
    }

    /**
     * Coroutines in the view's scope end with the view, but the polling job does not, so it is
     * cancelled here.
     */
    override fun onDestroyView() { super.onDestroyView(); pollTimer?.cancel() }
}
