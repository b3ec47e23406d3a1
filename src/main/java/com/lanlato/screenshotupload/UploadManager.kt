package com.lanlato.screenshotupload

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * One file on the upload server, as it answers an upload and lists its files. uploadedAt is in
 * milliseconds since the epoch.
 */
data class UploadedFile(val filename: String, val url: String, val size: Long, val uploadedAt: Long) {
    constructor(json: JSONObject) :
        this(json.getString("filename"), json.getString("url"), json.getLong("size"), json.getLong("uploadedAt"))
}

/**
 * Talks to the upload server: a file goes up in one multipart POST to /upload, and GET /files lists
 * the uploads, newest first.
 */
object UploadManager {
    /** The server's address, set by ScreenshotApp from the server_url setting. */
    var serverUrl = ""

    fun queryFileName(context: Context, uri: Uri): String? =
        query(context, uri, OpenableColumns.DISPLAY_NAME) { getString(it) }

    // An unknown size gives -1, which formatFileSize shows as "0 B".
    fun queryFileSize(context: Context, uri: Uri): Long =
        query(context, uri, OpenableColumns.SIZE) { getLong(it) } ?: -1L

    private fun <T> query(context: Context, uri: Uri, column: String, read: Cursor.(Int) -> T): T? =
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(column)
            if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) cursor.read(index) else null
        }

    /** Sends the file under its name and MIME type, reporting 0..100 as its bytes go out. */
    suspend fun uploadFile(context: Context, uri: Uri, onProgress: (Int) -> Unit): Result<UploadedFile> =
        withContext(Dispatchers.IO) {
            runCatching {
                val name = queryFileName(context, uri) ?: "file"
                val size = queryFileSize(context, uri)
                val type = context.contentResolver.getType(uri) ?: "application/octet-stream"
                val boundary = "----ScreenshotUpload${System.nanoTime()}"
                val input = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot read $name")
                val connection = URL("$serverUrl/upload").openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setChunkedStreamingMode(0)
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                onProgress(0)
                input.use { source ->
                    connection.outputStream.use { out ->
                        out.write(("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"$name\"\r\n" +
                            "Content-Type: $type\r\n\r\n").toByteArray())
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var sent = 0L
                        var reported = 0
                        while (true) {
                            val count = source.read(buffer)
                            if (count < 0) break
                            out.write(buffer, 0, count)
                            sent += count
                            // Reported only when the percentage changes, not for every buffer.
                            val percent = if (size > 0) (sent * 100 / size).toInt().coerceAtMost(100) else reported
                            if (percent != reported) {
                                reported = percent
                                onProgress(percent)
                            }
                        }
                        out.write("\r\n--$boundary--\r\n".toByteArray())
                    }
                }
                UploadedFile(JSONObject(readAnswer(connection))).also { onProgress(100) }
            }
        }

    suspend fun fetchUploadedFiles(): Result<List<UploadedFile>> = withContext(Dispatchers.IO) {
        runCatching {
            val files = JSONArray(readAnswer(URL("$serverUrl/files").openConnection() as HttpURLConnection))
            List(files.length()) { UploadedFile(files.getJSONObject(it)) }
        }
    }

    // The answer's body; an error answer throws with the server's own message where it gives one.
    private fun readAnswer(connection: HttpURLConnection): String {
        val code = connection.responseCode
        if (code >= 400) {
            val body = connection.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            val message = runCatching { JSONObject(body).getString("error") }.getOrDefault(connection.responseMessage)
            throw IOException("Server answered $code: $message")
        }
        return connection.inputStream.bufferedReader().use { it.readText() }
    }
}
