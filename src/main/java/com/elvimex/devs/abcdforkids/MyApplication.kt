/*
 * Application subclass that stores its base context in a static field and starts Firebase,
 * Crashlytics and mobile ads when the process launches.
 */
package com.elvimex.devs.abcdforkids

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import io.fabric.sdk.android.Fabric

class MyApplication : Application(){
    companion object {
        lateinit var context: Context
        val instance: Context
            get() = context
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        Fabric.with(this, Crashlytics())
        MobileAds.initialize(this, getString(R.string.app_id))
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // This is set here because attachBaseContext runs before onCreate. That lets static
        // helpers such as the analytics logger read instance early.
        context = base
        MultiDex.install(this)
    }
}
