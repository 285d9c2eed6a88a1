/*
 * Sets up the process-wide application object. On creation it builds an application-scoped
 * ViewModelStore and a view-model factory backed by a shared ProductRepository. It registers an
 * AppOpenManager both for activity callbacks and as a process lifecycle observer, and starts a
 * background thread for remote config, dependency injection and registration of this object's own
 * activity callbacks. It then resolves the process name, points the Logger journal at a file under
 * the external cache directory and installs an HTTP response cache. Through the activity callbacks
 * it keeps a list of live activities and an inForeground flag.
 */
package qrcode.reader.base

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.net.http.HttpResponseCache
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.multidex.MultiDexApplication
import app.core.RemoteConfig
import app.repository.ProductRepository
import app.network.ApiProvider
import app.wrapper.AppHolder
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Vector
import app.util.TypeUtilsKt
import qrcode.reader.otp.AuthenticatorModule
import qrcode.reader.otp.DaggerInjector
import qrcode.reader.viewmodels.ApplicationViewModelFactory
import logging.core.Logger

class WalkieApplication : MultiDexApplication(), Application.ActivityLifecycleCallbacks,
    ViewModelStoreOwner {

    private var inForeground: Boolean = false
    /**
     * Activities are added on creation without duplicates and removed on destruction; because
     * these callbacks are registered from the background thread in onCreate, activities created
     * before that registration runs may not be recorded.
     */
    val activities = Vector<Activity>()

    /**
     * Built on the first call to getAppLifeCycle, which onCreate makes after starting the
     * background thread.
     */
    private val _appLifeCycle: AppHolder by lazy {
        AppHolder(application = this)
    }
    /**
     * Both lateinit fields are assigned only in onCreate; calling getViewModelStore or getFactory
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mViewModelStore: ViewModelStore
    private lateinit var mFactory: ApplicationViewModelFactory
    /**
     * Cached result of getStorage; it stays null until the first call, which onCreate makes on the
     * main thread.
     */
    @Volatile
    private var repository: ProductRepository? = null

    fun getAppLifeCycle(): AppHolder {
        return _appLifeCycle
    }

    fun getFactory(): ApplicationViewModelFactory {
        return mFactory
    }

    override fun getViewModelStore(): ViewModelStore {
        return mViewModelStore
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // indexOf compares with equals, so a repeated create callback for the same activity leaves
        // the list unchanged.
        val indexOf = activities.indexOf(activity)
        if (indexOf == -1) {
            activities.add(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // The flag tracks only the latest resume or pause; switching between two activities pauses
        // one and resumes the other, setting it false and then true again.
        if (!inForeground) {
            inForeground = true
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (inForeground) {
            inForeground = false
        }
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Removing an activity that was never added leaves the list unchanged.
        activities.remove(activity)
    }

    override fun onCreate() {
        // Set first, before super.onCreate and everything else in this method.
        TypeUtilsKt.appContext = applicationContext
        super.onCreate()
        mViewModelStore = ViewModelStore()
        mFactory = ApplicationViewModelFactory(this, getStorage())
        val appOpenManager = AppOpenManager(this)
        appOpenManager.application.registerActivityLifecycleCallbacks(
            appOpenManager
        )
        ProcessLifecycleOwner.get().lifecycle.addObserver(appOpenManager)
        // The thread is never joined, so code that uses RemoteConfig or DaggerInjector right after
        // onCreate may run before their init calls finish.
        Thread {
            RemoteConfig.init()
            DaggerInjector.init(authModule = AuthenticatorModule(this))
            registerActivityLifecycleCallbacks(this)
        }.start()
        val appLifeCycle: AppHolder = getAppLifeCycle()
        // Resolve the current process name: /proc/self/cmdline first, then ActivityManager, then ApplicationInfo
        val cmdline = File("/proc/self/cmdline")
        var processName: String? = null
        var pName = false
        if (cmdline.exists() && !cmdline.isDirectory) {
            try {
                BufferedReader(InputStreamReader(FileInputStream(cmdline))).use { reader ->
                    val line = reader.readLine()
                    Logger.instance.log("getProcessName $line")
                    if (!TextUtils.isEmpty(line)) {
                        processName = line.trim { it <= ' ' }
                        pName = true
                    }
                }
            } catch (e: Exception) {
            }
        }
        if (!pName) {
            val context = TypeUtilsKt.getAppContext()
            val appPInfo = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // runningAppProcesses may be null, in which case the search is skipped.
            appPInfo.runningAppProcesses?.let { appProcesses ->
                appProcesses.forEach { processInfo ->
                    if (processInfo.pid == Process.myPid()) {
                        processName = processInfo.processName.trim { it <= ' ' }
                        Logger.instance.log("getProcessName_1 $processName")
                        pName = true
                        return@forEach
                    }
                }
            }
            // Last resort: the process name declared for the application, which defaults to the
            // package name.
            if (!pName) {
                Logger.instance.log(
                    "getProcessName_2 ${context.applicationInfo.processName}"
                )
                processName = context.applicationInfo.processName
            }
        }
        // This only logs when the process name equals the package name; all other steps of
        // onCreate run in every process.
        if (appLifeCycle.application.packageName == processName) {
            Logger.instance.log("DefaultApplicationLifeCycle $processName")
        }
        // If externalCacheDir is null, toString gives "null" and the path becomes
        // "null/QRCodeReader/journals/live".
        val journal = appLifeCycle.application.externalCacheDir.toString() + "/QRCodeReader/journals/live"
        Logger.instance.journal = File(journal)
        Logger.instance.log("WalkieApplication onCreate")
        // The cap is 128 * 1024 * 1024 = 134,217,728 bytes, widened to Long for install.
        HttpResponseCache.install(
            File(cacheDir, "http"),
            (128 * 1024 * 1024).toLong()
        )
    }

    /**
     * Locks on the ApiProvider object so that only the first caller builds the repository via
     * getRepository and caches it; later callers, on any thread, receive that same instance.
     */
    fun getStorage(): ProductRepository {
        val instance: ApiProvider = ApiProvider
        synchronized(instance) {
            return repository
                ?: instance.getRepository(context = this)
                    .also { repository = it }
        }
    }

    /**
     * Unregisters only this object's callbacks; the AppOpenManager registered in onCreate stays
     * registered.
     */
    override fun onTerminate() {
        Logger.instance.log("WalkieApplication onTerminate")
        val appLifeCycle: AppHolder = getAppLifeCycle()
        super.onTerminate()
        unregisterActivityLifecycleCallbacks(this)
    }

    companion object
}
