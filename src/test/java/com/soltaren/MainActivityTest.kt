package com.soltaren

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.database.MatrixCursor
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Runs the main looper until [done] holds, for work that crosses the IO dispatcher. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

fun prefs(): android.content.SharedPreferences =
    RuntimeEnvironment.getApplication().getSharedPreferences("soltaren", Context.MODE_PRIVATE)

/** Hands the cache folder's files on as the system's picker does: content:// with a display name and type. */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("report.pdf")) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri) = "application/pdf"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

fun pickedUri(name: String): Uri {
    Robolectric.setupContentProvider(PickedFiles::class.java, "com.soltaren.picked")
    return Uri.parse("content://com.soltaren.picked/$name")
}

fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun MainActivity.select(item: Int) {
    findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = item
    shadowOf(Looper.getMainLooper()).idle()
}

fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun eachNavigationItemShowsItsScreen() {
        prefs().edit().putString("server_url", "http://127.0.0.1:1").commit()
        val activity = startMain()
        assertEquals(3, activity.findViewById<BottomNavigationView>(R.id.bottomNav).menu.size())
        assertTrue(activity.screen() is SendFragment)
        activity.select(R.id.nav_files)
        assertTrue(activity.screen() is FilesFragment)
        activity.select(R.id.nav_receive)
        assertTrue(activity.screen() is ReceiveFragment)
        activity.select(R.id.nav_send)
        assertTrue(activity.screen() is SendFragment)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun serverAddressDialogStoresTrimmedTextAndReturnsWhileBlank() {
        startMain()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.editText()!!.setText("   ")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        ShadowDialog.reset()
        startMain()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.editText()!!.setText(" http://127.0.0.1:8000/ ")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://127.0.0.1:8000/", prefs().getString("server_url", null))

        ShadowDialog.reset()
        startMain()
        assertNull(ShadowDialog.getLatestDialog())
    }

    private fun View.editText(): EditText? = this as? EditText
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).editText() } }

    @Test
    fun sendShowsThePickedFileAndOpensTheScannerWithIt() {
        prefs().edit().putString("server_url", "http://127.0.0.1:1").commit()
        val activity = startMain()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.findViewById<View>(R.id.pickFileBtn).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picked = pickedUri("f1")
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("report.pdf", activity.findViewById<TextView>(R.id.selectedFile).text.toString())

        activity.findViewById<View>(R.id.scanQrBtn).performClick()
        val scan = shadowOf(activity).nextStartedActivity
        assertEquals(ScannerActivity::class.java.name, scan.component!!.className)
        assertEquals(picked.toString(), scan.getStringExtra("file_uri"))
    }

    @Test
    fun filesListsTheHistoryNewestFirstOrShowsTheEmptyText() {
        prefs().edit().putString("server_url", "http://127.0.0.1:1").commit()
        var activity = startMain()
        activity.select(R.id.nav_files)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyText).visibility)

        val context = RuntimeEnvironment.getApplication()
        HistoryStore.add(context, FileRecord("sent", "old.txt", "C1", 10, 1_000, "ROOM"))
        HistoryStore.add(context, FileRecord("received", "new.txt", "C2", 20, 2_000, "ROOM"))
        activity = startMain()
        activity.select(R.id.nav_files)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyText).visibility)
        val list = activity.findViewById<RecyclerView>(R.id.filesList)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        val first = list.getChildAt(0)
        assertEquals("new.txt", first.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("↓", first.findViewById<TextView>(R.id.icon).text.toString())
        assertTrue(first.findViewById<TextView>(R.id.meta).text.startsWith("Received"))
        assertEquals("old.txt", list.getChildAt(1).findViewById<TextView>(R.id.name).text.toString())
        assertTrue(list.getChildAt(1).findViewById<TextView>(R.id.meta).text.startsWith("Sent"))
    }
}
