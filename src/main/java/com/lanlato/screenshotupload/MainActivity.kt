/*
 * Lets the user choose a file with the system picker or receive one shared from another app, shows
 * its name, size and thumbnail in a preview card, uploads it through UploadManager and copies the
 * returned link to the clipboard, then lists recent uploads in a RecyclerView. currentFileUri
 * holds the chosen file between picking and pressing upload; shared files skip that step and
 * upload at once. The enabled state of btnUpload doubles as the "upload running" flag:
 * performUpload clears it, and both handleFileSelected and the progress callback read it. The
 * adapter must be built before any intent handling or list loading.
 */
package com.lanlato.screenshotupload

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import coil.load
import com.lanlato.screenshotupload.databinding.ActivityMainBinding
import kotlinx.coroutines.launch
import java.util.Locale

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding

    private lateinit var adapter: UploadsAdapter
    /**
     * Null until a file is picked or shared, and again after cancel; the upload button shows a
     * toast instead of uploading while it is null.
     */
    private var currentFileUri: Uri? = null

    // Launcher for the system content picker (any file type)
    private val getContentLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            handleFileSelected(uri, isShared = false)
        }
    }

    // Fallback launcher for picking images or videos with the system photo picker
    private val pickMediaLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            handleFileSelected(uri, isShared = false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The adapter must exist before either the intent handling or loadRecentFiles can fill the
        // list. A recreated activity (after a rotation) has handled its intent already.
        setupRecyclerView()
        setupListeners()
        if (savedInstanceState == null) handleIncomingIntent(intent)
        loadRecentFiles()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent in step with the newest share when the
        // activity is reused.
        setIntent(intent)
        handleIncomingIntent(intent)
    }

    private fun setupRecyclerView() {
        adapter = UploadsAdapter(this)
        binding.recyclerUploads.apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = this@MainActivity.adapter
        }
    }

    private fun setupListeners() {
        binding.btnPickImage.setOnClickListener {
            try {
                getContentLauncher.launch("*/*")
            } catch (e: Exception) {
                if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(this)) {
                    pickMediaLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
                }
            }
        }

        binding.btnCancelSelection.setOnClickListener {
            clearSelectedFile()
        }

        binding.btnUpload.setOnClickListener {
            // performUpload returns Unit, so let yields a non-null value and the elvis toast runs
            // only when no file is selected.
            currentFileUri?.let { uri ->
                performUpload(uri)
            } ?: Toast.makeText(this, "Please select a file first", Toast.LENGTH_SHORT).show()
        }

        binding.btnRefresh.setOnClickListener {
            loadRecentFiles()
        }
    }

    private fun handleIncomingIntent(intent: Intent?) {
        if (intent == null) return

        val action = intent.action

        if (Intent.ACTION_SEND == action) {
            // API 33 and up use the typed lookup. Older versions read an untyped Parcelable and
            // safe-cast it, so an extra that is not a Uri becomes null and the share is ignored.
            val uri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
            }

            if (uri != null && isSharableUri(uri)) {
                handleFileSelected(uri, isShared = true)
            }
        } else if (Intent.ACTION_SEND_MULTIPLE == action) {
            val uris: List<Uri>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)
                    ?.filterIsInstance<Uri>()
            }

            // Only the first shared Uri is checked and uploaded; any others in the list are
            // ignored.
            if (!uris.isNullOrEmpty() && isSharableUri(uris.first())) {
                handleFileSelected(uris.first(), isShared = true)
            }
        }
    }

    // Shared streams must come from another app's content provider, not from this app's own storage
    private fun isSharableUri(uri: Uri): Boolean {
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return false
        val authority = uri.authority ?: return false
        @Suppress("DEPRECATION")
        val provider = packageManager.resolveContentProvider(authority, 0)
        // A content Uri whose authority resolves to a provider in this package is rejected. An
        // authority that resolves to no provider still counts as sharable, while a non-content
        // scheme or missing authority is rejected above.
        return provider == null || provider.packageName != packageName
    }

    private fun handleFileSelected(uri: Uri, isShared: Boolean) {
        // While an upload runs (buttons disabled), a file shared meanwhile is turned away.
        if (!binding.btnUpload.isEnabled) {
            Toast.makeText(this, "Please wait for the current upload to finish", Toast.LENGTH_SHORT).show()
            return
        }
        currentFileUri = uri
        
        // Show preview card
        binding.layoutPreview.visibility = View.VISIBLE

        // Get file name and size
        val fileName = UploadManager.queryFileName(this, uri) ?: "File"
        val fileSize = UploadManager.queryFileSize(this, uri)

        // Set file name and size
        binding.txtFileName.text = fileName
        binding.txtFileSize.text = formatFileSize(fileSize)

        // Load image thumbnail via Coil if it is an image
        val mime = contentResolver.getType(uri) ?: ""
        if (isImage(mime, fileName)) {
            binding.imgPreview.load(uri) {
                crossfade(true)
            }
        } else {
            binding.imgPreview.setImageResource(R.drawable.ic_launcher) // placeholder thumbnail
        }

        // Reset progress & status
        binding.progressBar.visibility = View.GONE
        binding.txtStatus.visibility = View.GONE

        if (isShared) {
            // Upload right away when the file was shared from another app
            performUpload(uri)
        }
    }

    private fun performUpload(uri: Uri) {
        // UI state during upload
        binding.progressBar.visibility = View.VISIBLE
        binding.progressBar.progress = 0
        binding.txtStatus.visibility = View.VISIBLE
        binding.txtStatus.text = "Starting upload..."
        // Disabling btnUpload marks an upload as running, and handleFileSelected turns away new
        // files until it is enabled again.
        binding.btnUpload.isEnabled = false
        binding.btnPickImage.isEnabled = false

        lifecycleScope.launch {
            // The progress callback posts to the UI thread before touching any views.
            val result = UploadManager.uploadFile(this@MainActivity, uri) { progress ->
                runOnUiThread {
                    // A step that comes in after the result (buttons enabled again) is dropped.
                    if (binding.btnUpload.isEnabled) return@runOnUiThread
                    binding.progressBar.progress = progress
                    binding.txtStatus.text = "Uploading: $progress%"
                }
            }

            // Buttons are re-enabled before the result is shown, so progress steps posted later
            // see the enabled button and are dropped rather than overwriting the final status.
            binding.btnUpload.isEnabled = true
            binding.btnPickImage.isEnabled = true

            result.onSuccess { uploadRes ->
                binding.progressBar.visibility = View.GONE
                binding.txtStatus.text = "✓ Uploaded: ${uploadRes.filename}"
                binding.txtStatus.setTextColor(getColor(R.color.accent_green))
                
                // Copy link to clipboard
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Uploaded Link", uploadRes.url)
                clipboard.setPrimaryClip(clip)
                
                Toast.makeText(this@MainActivity, "Uploaded successfully! Link copied to clipboard.", Toast.LENGTH_LONG).show()
                
                // Reloading fetches the server list again so the new upload appears in it.
                loadRecentFiles() // Refresh files list
            }

            result.onFailure { err ->
                binding.progressBar.visibility = View.GONE
                binding.txtStatus.text = "Upload failed: ${err.message}"
                binding.txtStatus.setTextColor(getColor(R.color.accent_amber))
                Toast.makeText(this@MainActivity, "Error: ${err.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun clearSelectedFile() {
        currentFileUri = null
        // Only the preview is hidden; an upload already running keeps going and still reports its
        // result.
        binding.layoutPreview.visibility = View.GONE
        binding.progressBar.visibility = View.GONE
        binding.txtStatus.visibility = View.GONE
    }

    private fun loadRecentFiles() {
        lifecycleScope.launch {
            val result = UploadManager.fetchUploadedFiles()
            result.onSuccess { files ->
                adapter.submitList(files)
                // An empty list hides the RecyclerView and shows the placeholder text in its
                // place.
                if (files.isEmpty()) {
                    binding.txtEmptyList.text = "No uploads yet"
                    binding.txtEmptyList.visibility = View.VISIBLE
                    binding.recyclerUploads.visibility = View.GONE
                } else {
                    binding.txtEmptyList.visibility = View.GONE
                    binding.recyclerUploads.visibility = View.VISIBLE
                }
            }
            // The RecyclerView's visibility is not changed here, so a list loaded earlier stays on
            // screen under the error text.
            result.onFailure {
                // Show error message
                binding.txtEmptyList.text = "Failed to load files from server"
                binding.txtEmptyList.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * The check is true on an image/ MIME prefix or on any listed extension, ignoring case:
         * mime "" with "shot.PNG" gives true, and "application/pdf" with "a.pdf" gives false.
         */
        fun isImage(mime: String, fileName: String) =
            mime.startsWith("image/") || fileName.endsWith(".png", true) || fileName.endsWith(".jpg", true) || fileName.endsWith(".jpeg", true) || fileName.endsWith(".webp", true) || fileName.endsWith(".gif", true)

        fun formatFileSize(bytes: Long): String {
            // Zero or negative sizes print "0 B". Otherwise sizes of a mebibyte and up print one
            // decimal in MB, and smaller ones print whole KB: 3145728 bytes gives mb = 3.0 and
            // "3.0 MB", while 1500 bytes gives kb ≈ 1.46 and "1 KB". Locale.US keeps the dot as
            // the decimal separator.
            if (bytes <= 0) return "0 B"
            val kb = bytes / 1024.0
            val mb = kb / 1024.0
            return if (mb >= 1.0) String.format(Locale.US, "%.1f MB", mb)
            else String.format(Locale.US, "%.0f KB", kb)
        }
    }
}
