package qrcode.reader

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * RobolectricTestRunner that also loads `kotlin.*` classes inside the sandbox. The app keeps its own
 * utility file in `kotlin.reflect.jvm.internal.impl.types.typeUtil` (TypeUtilsKt: application
 * context, click throttle, ...); Robolectric leaves every `kotlin.` class to the outer class loader,
 * where it would link against a second, non-sandbox copy of android.* (LinkageError on first use).
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration {
        val builder = InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
        builder.packagesToNotAcquire.remove("kotlin.")
        return builder.build()
    }
}
