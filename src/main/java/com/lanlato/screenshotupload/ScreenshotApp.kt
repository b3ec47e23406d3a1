package com.lanlato.screenshotupload

import android.app.Application

/**
 * The application class hands the server address from the server_url setting to UploadManager.
 */
class ScreenshotApp : Application() {
    override fun onCreate() {
        super.onCreate()
        UploadManager.serverUrl = getString(R.string.server_url)
    }
}
