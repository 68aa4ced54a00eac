/*
 * Scans QR codes with the back camera, takes a room code from the first one that yields one, and
 * uploads the file whose URI came in the intent to a server in 2 MiB chunks, then records it in
 * the history. startCamera binds a preview and a frame analyzer; ML Kit results call handleScan,
 * which checks the room and the server URL and starts an IO coroutine. That coroutine runs
 * uploadFile (chunk posts, then a finalize request), then HistoryStore.add, and finishes the
 * activity. The scanned flag is shared by the analyzer callbacks and the upload. It is cleared
 * again on a bad code or a failed upload, so scanning can resume.
 */
package com.soltaren

import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import java.io.DataInputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class ScannerActivity : AppCompatActivity() {

    /**
     * One thread analyzes frames in turn, off the main thread; onDestroy shuts it down.
     */
    private val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var fileUri: Uri? = null
    /**
     * Set before handleScan so that only one code starts an upload. Cleared on a rejected code or
     * an upload error so later frames are handled again.
     */
    var scanned = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanner)
        // The URI is read once here and reused by every step of the upload.
        fileUri = Uri.parse(intent.getStringExtra("file_uri") ?: "")
        startCamera()
    }

    private fun startCamera() {
        val providerFuture = ProcessCameraProvider.getInstance(this)
        providerFuture.addListener({
            val provider = providerFuture.get()
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
            }
            // One scanner serves every frame; as a lifecycle observer it is closed when the activity
            // is destroyed.
            val scanner = BarcodeScanning.getClient().also { lifecycle.addObserver(it) }
            val analysis = ImageAnalysis.Builder().build().apply {
                // Every frame's proxy is closed, either at once or after ML Kit finishes.
                // CameraX's default analyzer hands over the next frame only after the previous one
                // is closed.
                setAnalyzer(cameraExecutor) { proxy ->
                    val img = proxy.image
                    if (img != null && !scanned) {
                        val input = InputImage.fromMediaImage(img, proxy.imageInfo.rotationDegrees)
                        scanner.process(input)
                            .addOnSuccessListener { codes ->
                                for (code in codes) {
                                    val raw = code.rawValue ?: continue
                                    // One frame may hold several codes, and the success listener
                                    // runs on the main thread, so the first code with a raw value
                                    // wins and the rest are skipped.
                                    if (scanned) continue
                                    scanned = true
                                    handleScan(raw)
                                }
                            }
                            .addOnCompleteListener { proxy.close() }
                    } else proxy.close()
                }
            }
            try {
                // Clearing earlier bindings first keeps a repeated bind from failing on use cases
                // that are already bound.
                provider.unbindAll()
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
            } catch (e: Exception) { Log.e("Soltaren", "camera bind fail", e) }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun extractRoom(raw: String): String? {
        // room or code query parameter
        val m = Regex("[?&](room|code)=([A-Za-z0-9]+)").find(raw)
        if (m != null) return m.groupValues[2]
        // just plain room code?
        if (raw.matches(Regex("[A-Za-z0-9]{4,12}"))) return raw
        return null
    }

    private fun handleScan(raw: String) {
        val room = extractRoom(raw)
        if (room == null) {
            // Clearing the flag lets the analyzer accept the next code.
            scanned = false; Toast.makeText(this, "bad qr", Toast.LENGTH_SHORT).show(); return
        }
        // server url from prefs
        val prefs = getSharedPreferences("soltaren", MODE_PRIVATE)
        // Trailing slashes are trimmed so that the "/api/..." paths built later don't get a double
        // slash.
        val baseUrl = prefs.getString("server_url", "")?.trimEnd('/') ?: ""
        if (baseUrl.isEmpty()) {
            Toast.makeText(this, "set server url", Toast.LENGTH_LONG).show(); finish(); return
        }

        val progressBar = findViewById<ProgressBar>(R.id.uploadProgress)
        val statusText = findViewById<TextView>(R.id.uploadStatus)
        progressBar.visibility = View.VISIBLE
        progressBar.progress = 0
        statusText.text = "uploading…"

        // The network calls block, so they run on IO; views are changed only inside
        // withContext(Dispatchers.Main).
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val fileCode = uploadFile(baseUrl, room, fileUri!!, progressBar, statusText)
                val name = queryName(fileUri!!) ?: "file"
                val size = byteCount(fileUri!!) ?: 0L
                // The size is counted again by reading the whole stream. An empty file_code from
                // the server is stored as "uploaded".
                HistoryStore.add(this@ScannerActivity, FileRecord("sent", name, fileCode.ifEmpty{"uploaded"}, size, System.currentTimeMillis(), room))
                withContext(Dispatchers.Main) {
                    statusText.text = "done"
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@ScannerActivity, "done", Toast.LENGTH_LONG).show()
                    finish()
                }
            } catch (e: Exception) {
                Log.e("Soltaren", "upload fail", e)
                withContext(Dispatchers.Main) {
                    statusText.text = "error: ${e.message}"
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@ScannerActivity, "error: ${e.message}", Toast.LENGTH_LONG).show()
                    // The flag is reset only after a failure, so the user can scan again; on
                    // success the activity finishes.
                    scanned = false
                }
            }
        }
    }

    private suspend fun uploadFile(baseUrl: String, room: String, uri: Uri,
                                   progressBar: ProgressBar, statusText: TextView): String {
        val client = OkHttpClient()
        val chunkSize = 2 * 1024 * 1024
        // The size is counted first, so that each chunk is then read on its own and a large file
        // is never held in memory whole.
        val fileSize = byteCount(uri) ?: throw Exception("cannot open file")
        val inputStream = DataInputStream(contentResolver.openInputStream(uri) ?: throw Exception("cannot open file"))

        val name = queryName(uri) ?: "file"
        val mime = contentResolver.getType(uri) ?: "application/octet-stream"
        // Ceiling division: a 5 MiB file gives (5 + 2 − 1) / 2 = 3 chunks of 2, 2 and 1 MiB. An
        // empty file gives 0, which is raised to 1 zero-length chunk.
        val totalChunks = ((fileSize + chunkSize - 1) / chunkSize).toInt().coerceAtLeast(1)
        // This id ties every chunk and the finalize request to one upload.
        val uploadId = "u_${System.currentTimeMillis()}"

        inputStream.use {
            for (i in 0 until totalChunks) {
                val start = i.toLong() * chunkSize
                // The end is clamped to the file size, so only the last chunk can be short.
                val end = (start + chunkSize).coerceAtMost(fileSize)
                // readFully throws if the stream ends before the counted size, and that fails the
                // whole upload.
                val chunk = ByteArray((end - start).toInt()).also { inputStream.readFully(it) }

                withContext(Dispatchers.Main) {
                    // Progress is set before chunk i is sent, so here it reaches at most (n − 1) ×
                    // 100 / n, for example 66 with 3 chunks.
                    progressBar.progress = (i * 100 / totalChunks)
                    statusText.text = "uploading… ${i + 1}/$totalChunks"
                }

                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("room", room)
                    .addFormDataPart("upload_id", uploadId)
                    .addFormDataPart("chunk_index", i.toString())
                    .addFormDataPart("total_chunks", totalChunks.toString())
                    .addFormDataPart("file_name", name)
                    .addFormDataPart("file_size", fileSize.toString())
                    .addFormDataPart("mime", mime)
                    .addFormDataPart("chunk", "chunk", chunk.toRequestBody("application/octet-stream".toMediaTypeOrNull()))
                    .build()
                val req = Request.Builder().url("$baseUrl/api/upload_chunk.php").post(body).build()
                // The call blocks. Any non-2xx response throws, which stops the remaining chunks
                // and the finalize call; use closes the response either way.
                client.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) throw Exception("chunk $i failed: ${resp.code}")
                }
            }
        }

        // After all chunks are sent, the same metadata is sent again as JSON.
        val finalBody = JSONObject()
            .put("room", room)
            .put("upload_id", uploadId)
            .put("total_chunks", totalChunks)
            .put("file_name", name)
            .put("file_size", fileSize)
            .put("mime", mime)
            .toString()
        val finalReq = Request.Builder().url("$baseUrl/api/finalize_upload.php")
            .post(finalBody.toRequestBody("application/json".toMediaTypeOrNull())).build()
        client.newCall(finalReq).execute().use { resp ->
            if (!resp.isSuccessful) throw Exception("finalize failed: ${resp.code}")
            // A missing or non-JSON body throws a JSONException, which handleScan catches.
            // optString returns "" when file_code is absent.
            val json = JSONObject(resp.body?.string() ?: "")
            return json.optString("file_code")
        }
    }

    // Counts the stream's bytes a buffer at a time, so that no file is held in memory whole. This is
    // null when the stream cannot be opened.
    private fun byteCount(uri: Uri): Long? = contentResolver.openInputStream(uri)?.use { input ->
        val buf = ByteArray(8192); var total = 0L; var n: Int
        // read returns −1 at the end of the stream and otherwise adds the count of bytes it read.
        while (input.read(buf).also { n = it } != -1) total += n
        total
    }

    private fun queryName(uri: Uri): String? {
        // A null projection asks for all columns. If DISPLAY_NAME is absent or the cursor is
        // empty, the method returns null.
        contentResolver.query(uri, null, null, null, null)?.use { c ->
            val idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (idx >= 0 && c.moveToFirst()) return c.getString(idx)
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shutdown lets an analysis already in progress finish but accepts no new frames.
        cameraExecutor.shutdown()
    }
}
