package com.lanlato.screenshotupload

import android.app.Application

/**
 * The application class adds nothing beyond the default startup.
 */
class ScreenshotApp : Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
