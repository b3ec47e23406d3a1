/*
 * Shows each UploadedFile as one row of a RecyclerView. ListAdapter holds the current list and
 * uses DIFF to compare a newly submitted list with the old one, so only rows that changed are
 * rebound. onCreateViewHolder inflates a row binding, and onBindViewHolder fills its texts and
 * thumbnail. It also sets click listeners that capture that row's file, so rebinding a recycled
 * row replaces the previous row's listeners.
 */
package com.lanlato.screenshotupload

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.lanlato.screenshotupload.databinding.ItemRecentUploadBinding

/**
 * The recent uploads, a row each: name, size and time, a thumbnail, and buttons that copy or open
 * the file's link.
 */
class UploadsAdapter(private val context: Context) :
    ListAdapter<UploadedFile, UploadsAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val binding: ItemRecentUploadBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemRecentUploadBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val file = getItem(position)
        with(holder.binding) {
            txtItemName.text = file.filename
            // Size, date and time share one line; java.text.DateFormat.format takes the uploadedAt
            // number directly as milliseconds since the epoch.
            txtItemDetails.text = "${MainActivity.formatFileSize(file.size)} · " +
                DateFormat.getMediumDateFormat(context).format(file.uploadedAt) + " " +
                DateFormat.getTimeFormat(context).format(file.uploadedAt)
            // The server gives no MIME type, so the name alone decides.
            if (MainActivity.isImage("", file.filename)) {
                imgFileThumb.load(file.url)
            } else {
                // Rows are recycled, so without this branch a non-image row could keep the
                // thumbnail of an image shown there before.
                imgFileThumb.setImageResource(R.drawable.ic_launcher)
            }
            btnCopyUrl.setOnClickListener {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The text copied is the file's full link, the same one the open button passes on.
                clipboard.setPrimaryClip(ClipData.newPlainText("Uploaded Link", file.url))
                Toast.makeText(context, "Link copied to clipboard", Toast.LENGTH_SHORT).show()
            }
            btnOpenUrl.setOnClickListener {
                // The link goes out as an ACTION_VIEW intent, so whichever app handles http links
                // opens it.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(file.url)))
            }
        }
    }

    companion object {
        // The link names a file on the server, so it tells two rows apart.
        private val DIFF = object : DiffUtil.ItemCallback<UploadedFile>() {
            // With the same link a row counts as the same item, so a changed size or time updates
            // it in place instead of removing and inserting it.
            override fun areItemsTheSame(oldItem: UploadedFile, newItem: UploadedFile) = oldItem.url == newItem.url
            // Data-class equality over all four fields decides whether a row with the same link
            // needs rebinding.
            override fun areContentsTheSame(oldItem: UploadedFile, newItem: UploadedFile) = oldItem == newItem
        }
    }
}
