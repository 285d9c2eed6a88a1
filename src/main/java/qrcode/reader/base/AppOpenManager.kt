/*
 * Shows the number lock screen when a lifecycle this object observes reaches ON_START, but only if
 * a PIN is set and the user is VIP. The annotated methods run only after this object is added as
 * an observer to a Lifecycle. The ActivityLifecycleCallbacks overrides run only after it is
 * registered with an Application. Every callback other than onStart is empty.
 */
package qrcode.reader.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.NumberLockActivity

class AppOpenManager(val application: WalkieApplication) :
    Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private val tag = "AppOpenManager"

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        val localConfig = LocalConfig
        val pinLockPassword = localConfig.pinLockPassword
        // All three conditions must hold: a null or empty pinLockPassword, or isVip being false,
        // skips the lock.
        if (pinLockPassword != null && pinLockPassword.isNotEmpty() && localConfig.isVip) {
            NumberLockActivity.start(application, -1)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
    }

    companion object {
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }


}
