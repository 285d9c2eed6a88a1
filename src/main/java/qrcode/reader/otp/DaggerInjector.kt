package qrcode.reader.otp

import dagger.ObjectGraph

/**
 * Holds the app's Dagger 1 object graph, built once from the authenticator module at start-up.
 */
object DaggerInjector {

    @Volatile
    private var objectGraph: ObjectGraph? = null

    @JvmStatic
    fun init(authModule: AuthenticatorModule) {
        objectGraph = ObjectGraph.create(authModule)
    }

    /** Fills the target's @Inject fields from the graph. */
    @JvmStatic
    fun <T> inject(target: T): T = objectGraph!!.inject(target)
}
