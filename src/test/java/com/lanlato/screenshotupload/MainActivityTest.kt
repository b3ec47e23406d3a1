/*
 * The tests run MainActivity under Robolectric against a real UploadServer on the loopback port
 * taken from the server_url string, and store files in a new temp folder for each test instance.
 * Files to pick or share come from OtherAppFiles, a content provider under authority "other.app"
 * whose names and sizes live in a shared map, while shared() registers each URI's bytes with the
 * shadow content resolver. Uploads and list loads finish on background threads, so waitFor polls a
 * condition while idling the main looper until posted UI updates have run. A server started in a
 * test is stopped after it.
 */
package com.lanlato.screenshotupload

import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import com.lanlato.screenshotupload.databinding.ActivityMainBinding
import com.lanlato.screenshotupload.databinding.ItemRecentUploadBinding
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.net.URLConnection
import java.nio.file.Files
import java.nio.file.attribute.FileTime

/** Another app's files as content:// URIs: a name it doesn't hold has no name or size. */
class OtherAppFiles : ContentProvider() {
    /**
     * Returning true marks the provider as started, so queries reach it.
     */
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
            // A name missing from sizes gives a cursor with no rows, so name and size both come
            // back unknown; picking "unknown" then shows "File 0 B".
            sizes[uri.lastPathSegment]?.let { addRow(arrayOf<Any?>(uri.lastPathSegment, it)) }
        }
    /**
     * A name with no known extension gives null here, which UploadManager replaces with
     * application/octet-stream.
     */
    override fun getType(uri: Uri): String? = URLConnection.guessContentTypeFromName(uri.lastPathSegment)
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * Kept in the companion so that shared() in the test and query in the provider instance
         * see the same entries.
         */
        val sizes = mutableMapOf<String, Int>()
    }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test starts with its own empty folder and
     * an empty server list.
     */
    private val folder = Files.createTempDirectory("uploads")
    private var server: HttpServer? = null
    private lateinit var controller: ActivityController<MainActivity>
    private val binding get() =
        ActivityMainBinding.bind(controller.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))

    init {
        Robolectric.setupContentProvider(OtherAppFiles::class.java, "other.app")
    }

    @After
    fun stopServer() {
        server?.stop(0)
    }

    private fun startServer(vararg stored: String) {
        // The port comes from the app's server_url string, so the server listens where the app
        // sends its requests. Each stored file holds its own name as content and gets index
        // seconds as its modified time, e.g. "old.txt" at 0 ms and "new.txt" at 1000 ms.
        server = UploadServer.start(URL(app.getString(R.string.server_url)).port, folder)
        // The first named is the oldest.
        stored.forEachIndexed { index, name ->
            Files.setLastModifiedTime(Files.writeString(folder.resolve(name), name), FileTime.fromMillis(index * 1000L))
        }
    }

    /**
     * By default the content is the name's bytes, so the size is the name's length. The size and
     * the stream are registered together so that query and openInputStream agree.
     */
    private fun shared(name: String, content: ByteArray = name.toByteArray()): Uri {
        val uri = Uri.parse("content://other.app/$name")
        OtherAppFiles.sizes[name] = content.size
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { content.inputStream() }
        return uri
    }

    private fun launch(intent: Intent? = null) {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /**
     * Polls for up to 10 seconds. Each pass sleeps 10 ms, then idles the main looper so that
     * results posted from IO threads reach the views before the condition is checked again.
     * Running past the limit fails the test with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun rows() = (binding.recyclerUploads.adapter as UploadsAdapter).currentList
    private fun status() = binding.txtStatus.text.toString()
    private fun clipboard() = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()

    /**
     * Clicks the pick button and checks that the started request accepts any MIME type. It then
     * hands back a result whose data is the given URI, as if the user had picked it.
     */
    private fun pick(uri: Uri) {
        binding.btnPickImage.performClick()
        val request = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals("*/*", request.intent.type)
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun startShowsControlsAndRecentUploadsNewestFirst() {
        startServer("old.txt", "new.txt")
        launch()
        listOf(binding.btnPickImage, binding.btnUpload, binding.btnRefresh).forEach { assertTrue(it.isShown) }
        waitFor { rows().isNotEmpty() }
        assertEquals(listOf("new.txt", "old.txt"), rows().map { it.filename })
        assertEquals(View.GONE, binding.txtEmptyList.visibility)
    }

    @Test
    fun startShowsLoadFailureOrEmptyText() {
        launch()
        waitFor { binding.txtEmptyList.isShown }
        assertEquals("Failed to load files from server", binding.txtEmptyList.text.toString())
        startServer()
        launch()
        waitFor { binding.txtEmptyList.isShown }
        assertEquals("No uploads yet", binding.txtEmptyList.text.toString())
    }

    @Test
    fun pickShowsNameSizeAndPlaceholderAndANewPickReplacesIt() {
        launch()
        pick(shared("notes.txt", ByteArray(1536)))
        assertTrue(binding.layoutPreview.isShown)
        // The expected texts show the app's size format: 1536 bytes as "2 KB" and 5 MiB as "5.0
        // MB".
        assertEquals("notes.txt 2 KB", "${binding.txtFileName.text} ${binding.txtFileSize.text}")
        assertEquals(R.drawable.ic_launcher, shadowOf(binding.imgPreview.drawable).createdFromResId)
        pick(shared("video.mp4", ByteArray(5 shl 20)))
        assertEquals("video.mp4 5.0 MB", "${binding.txtFileName.text} ${binding.txtFileSize.text}")
        pick(Uri.parse("content://other.app/unknown"))
        assertEquals("File 0 B", "${binding.txtFileName.text} ${binding.txtFileSize.text}")
    }

    @Test
    fun cancelHidesPreviewAndUploadThenOnlyToasts() {
        launch()
        pick(shared("notes.txt"))
        binding.btnCancelSelection.performClick()
        assertEquals(View.GONE, binding.layoutPreview.visibility)
        binding.btnUpload.performClick()
        assertEquals("Please select a file first", ShadowToast.getTextOfLatestToast())
        assertFalse(binding.progressBar.isShown)
    }

    @Test
    fun uploadShowsResultCopiesLinkAndRefreshesList() {
        startServer()
        launch()
        // Byte values repeat 0..255 over 20,000 bytes, which at DEFAULT_BUFFER_SIZE of 8192 takes
        // three reads in the upload loop.
        val content = ByteArray(20_000) { it.toByte() }
        pick(shared("report.pdf", content))
        binding.btnUpload.performClick()
        // This is checked right after the click, while the upload is still running.
        assertFalse(binding.btnUpload.isEnabled || binding.btnPickImage.isEnabled)
        assertTrue(binding.progressBar.isShown)
        waitFor { rows().isNotEmpty() }
        assertEquals("✓ Uploaded: report.pdf", status())
        assertEquals(app.getColor(R.color.accent_green), binding.txtStatus.currentTextColor)
        assertEquals("Uploaded successfully! Link copied to clipboard.", ShadowToast.getTextOfLatestToast())
        // The copied link is fetched back from the server and compared byte for byte with what was
        // shared, so the multipart body must have stored the file unchanged.
        assertArrayEquals(content, URL(clipboard()).readBytes())
        assertEquals(clipboard(), rows().single().url)
        assertTrue(binding.btnUpload.isEnabled && binding.btnPickImage.isEnabled)
    }

    @Test
    fun uploadFailsInAmberWhenServerIsDownOrAnswersAnError() {
        launch()
        pick(shared("notes.txt"))
        binding.btnUpload.performClick()
        waitFor { binding.btnUpload.isEnabled }
        assertTrue(status().startsWith("Upload failed: "))
        assertEquals(app.getColor(R.color.accent_amber), binding.txtStatus.currentTextColor)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "))
        startServer()
        // "/nowhere/upload" matches neither server context, so the JDK server answers 404 with its
        // own non-JSON body, and readAnswer falls back to the response message "Not Found".
        UploadManager.serverUrl += "/nowhere"
        binding.btnUpload.performClick()
        waitFor { binding.btnUpload.isEnabled }
        assertEquals("Upload failed: Server answered 404: Not Found", status())
    }

    @Test
    fun sharedStreamUploadsAtStartAndThroughNewIntent() {
        startServer()
        launch(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, shared("first.txt")))
        waitFor { status() == "✓ Uploaded: first.txt" }
        // Recreating the activity brings back the same launching intent; the hidden status shows
        // the share was not uploaded a second time.
        controller.recreate()
        assertFalse("rotation uploads the share again", binding.txtStatus.isShown)
        val streams = arrayListOf(shared("second.txt"), shared("third.txt"))
        controller.newIntent(Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams))
        waitFor { status() == "✓ Uploaded: second.txt" }
        // The folder holds only first.txt and second.txt, so of the two SEND_MULTIPLE streams only
        // the first is uploaded.
        assertEquals(listOf("first.txt", "second.txt"), folder.toFile().list()!!.sorted())
    }

    @Test
    fun sharedFileOrOwnStreamIsIgnored() {
        val own = ProviderInfo().apply { authority = "own"; packageName = app.packageName; name = "Own" }
        shadowOf(app.packageManager).addOrUpdateProvider(own)
        launch(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///tmp/a.txt")))
        controller.newIntent(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://own/a.txt")))
        assertEquals(View.GONE, binding.layoutPreview.visibility)
    }

    @Test
    fun refreshShowsAFileThatReachedTheServerAfterStart() {
        startServer()
        launch()
        waitFor { binding.txtEmptyList.isShown }
        Files.writeString(folder.resolve("later.txt"), "later")
        binding.btnRefresh.performClick()
        waitFor { rows().isNotEmpty() }
    }

    @Test
    fun rowShowsDetailsAndCopiesAndOpensItsLink() {
        startServer("a.txt", "b.txt")
        launch()
        // Waits until both rows are laid out. The list is newest first, so child 1 is a.txt, the
        // older file.
        waitFor { binding.recyclerUploads.childCount == 2 }
        val row = ItemRecentUploadBinding.bind(binding.recyclerUploads.getChildAt(1))
        assertEquals("a.txt", row.txtItemName.text.toString())
        // a.txt holds 5 bytes, which shows as "0 KB".
        assertTrue(row.txtItemDetails.text.startsWith("0 KB · "))
        assertEquals(R.drawable.ic_launcher, shadowOf(row.imgFileThumb.drawable).createdFromResId)
        row.btnCopyUrl.performClick()
        assertEquals("a.txt", URL(clipboard()).readText())
        row.btnOpenUrl.performClick()
        val opened = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(clipboard(), opened.dataString)
    }
}
