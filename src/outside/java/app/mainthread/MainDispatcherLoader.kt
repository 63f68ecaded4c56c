/*
 * Builds the main-thread coroutine dispatcher from an asynchronous Handler on the main looper.
 * createHandler reaches the async Handler through reflection, using createAsync on API 28 and
 * later and the hidden three-argument constructor before that. If the constructor is absent, it
 * falls back to a plain Handler. If anything throws while the dispatcher is built, mainDispatcher
 * is null.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

fun createHandler(looper: Looper, async: Boolean): Handler {
    if (async) {
        // P(28) or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val method =
                Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            return method.invoke(null, looper) as Handler
        }

        try {
            val constructor: Constructor<Handler> = Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
            return constructor.newInstance(looper, null, true)
        } catch (ignored: NoSuchMethodException) {
            // Hidden constructor absent. Fall back to non-async handler.
        }
    }

    return Handler(looper)
}

@Volatile
private var choreographer: Choreographer? = null

@JvmField
val mainDispatcher: HandlerDispatcher? = runCatching {
    HandlerContext(
        createHandler(
            Looper.getMainLooper(),
            true
        )
    )
}.getOrNull()
