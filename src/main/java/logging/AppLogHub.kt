/*
 * Forwards log calls at four Timber levels (debug, info, warn, error) under many alias names, from
 * a root node or from tagged nodes. The object's static functions pass straight to ROOT, and ROOT
 * plants trees in Timber's global forest, so a tree planted once receives the calls of every node.
 * Each call picks its tree anew, so a tag applies to that call only.
 */
package logging

import timber.log.Timber

/**
 * The app's one logger. Every log call of the code reaches Timber's planted trees through it, from the root node
 * (reached as ROOT, root, logger, node, logNode, instance, INSTANCE or Companion) or from a node with a tag.
 */
object AppLogHub {

    /**
     * The constructor is internal, so outside the module a node comes only from ROOT or from tag
     * and tagged.
     */
    open class LogNode internal constructor(private val tagName: String?) {
        /**
         * Timber.tag sets the tag for the next log call on the current thread only, so tree() is
         * called once per log call and never cached; a null tag logs untagged through the forest.
         */
        private fun tree(): Timber.Tree = if (tagName == null) Timber.Forest else Timber.tag(tagName)

        /**
         * tag and tagged do the same, and a tag on a tagged node replaces its tag rather than
         * adding to it: tag("A").tag("B") logs under B.
         */
        fun tag(tag: String): LogNode = LogNode(tag)
        fun tagged(tag: String): LogNode = LogNode(tag)

        /**
         * With args, Timber formats the message with String.format, so a literal percent sign must
         * be written %%; with no args, the message is logged as given.
         */
        fun log(message: String, vararg args: Any?) = tree().d(message, *args)
        /**
         * This overload logs the throwable at error level, not at debug like the message form
         * above.
         */
        fun log(t: Throwable) = tree().e(t)
        fun logLine(message: String) = tree().d(message)
        fun logMessage(message: String, vararg args: Any?) = tree().d(message, *args)
        fun debug(message: String, vararg args: Any?) = tree().d(message, *args)
        fun debug(t: Throwable?, message: String, vararg args: Any?) = tree().d(t, message, *args)
        fun d(message: String, vararg args: Any?) = tree().d(message, *args)
        /**
         * info, i and logInfo log at info level; logInfo takes no args, so its message is never
         * formatted.
         */
        fun info(message: String, vararg args: Any?) = tree().i(message, *args)
        fun info(t: Throwable?, message: String, vararg args: Any?) = tree().i(t, message, *args)
        fun i(message: String, vararg args: Any?) = tree().i(message, *args)
        fun logInfo(message: String) = tree().i(message)
        fun warn(message: String, vararg args: Any?) = tree().w(message, *args)
        fun warn(t: Throwable?, message: String, vararg args: Any?) = tree().w(t, message, *args)
        fun warning(message: String, vararg args: Any?) = tree().w(message, *args)
        fun warning(t: Throwable?, message: String, vararg args: Any?) = tree().w(t, message, *args)
        fun w(message: String, vararg args: Any?) = tree().w(message, *args)
        fun w(t: Throwable?, message: String, vararg args: Any?) = tree().w(t, message, *args)
        fun logWarning(message: String, vararg args: Any?) = tree().w(message, *args)
        fun warnException(t: Throwable?, message: String, vararg args: Any?) = tree().w(t, message, *args)
        fun warnWithCause(t: Throwable?, message: String, vararg args: Any?) = tree().w(t, message, *args)
        fun warnf(t: Throwable?, message: String, vararg args: Any?) = tree().w(t, message, *args)
        fun recordWarning(t: Throwable?, message: String, vararg args: Any?) = tree().w(t, message, *args)
        fun error(message: String, vararg args: Any?) = tree().e(message, *args)
        fun error(t: Throwable?, message: String, vararg args: Any?) = tree().e(t, message, *args)
        fun error(t: Throwable?) = tree().e(t)
        fun e(message: String, vararg args: Any?) = tree().e(message, *args)
        fun e(t: Throwable?, message: String, vararg args: Any?) = tree().e(t, message, *args)
        fun logError(message: String, vararg args: Any?) = tree().e(message, *args)
        fun logError(t: Throwable?, message: String, vararg args: Any?) = tree().e(t, message, *args)
        /**
         * The message comes first here, the reverse of Timber's order, which this call restores.
         */
        fun logFailure(message: String, t: Throwable?) = tree().e(t, message)
        fun logFailureMessage(message: String) = tree().e(message)
        fun logException(t: Throwable?) = tree().e(t)
        fun logException(t: Throwable?, message: String) = tree().e(t, message)
        /**
         * The report and record names all log at error level, except recordWarning, which logs at
         * warn.
         */
        fun report(t: Throwable?) = tree().e(t)
        fun report(message: String, vararg args: Any?) = tree().e(message, *args)
        fun report(t: Throwable?, message: String, vararg args: Any?) = tree().e(t, message, *args)
        fun reportWithMessage(t: Throwable?, message: String, vararg args: Any?) = tree().e(t, message, *args)
        fun reportException(t: Throwable?) = tree().e(t)
        fun reportError(t: Throwable?) = tree().e(t)
        fun recordError(t: Throwable?, message: String, vararg args: Any?) = tree().e(t, message, *args)
    }

    /** The root node: the one that plants the trees that every node logs to. */
    class Root internal constructor() : LogNode(null) {
        /**
         * Until a tree is planted, every call of every node is dropped.
         */
        fun plant(tree: Timber.Tree) = Timber.plant(tree)
    }

    /**
     * One Root for the object; the fields after it are the same instance under other names, so a
     * tree planted through any of them serves all.
     */
    @JvmField val ROOT: Root = Root()
    @JvmField val root: Root = ROOT
    @JvmField val logger: Root = ROOT
    @JvmField val node: Root = ROOT
    @JvmField val logNode: Root = ROOT
    @JvmField val instance: Root = ROOT
    @JvmField val Companion: Root = ROOT

    @JvmStatic fun plant(tree: Timber.Tree) = ROOT.plant(tree)
    @JvmStatic fun tag(tag: String): LogNode = ROOT.tag(tag)
    @JvmStatic fun tagged(tag: String): LogNode = ROOT.tagged(tag)
    @JvmStatic fun log(message: String, vararg args: Any?) = ROOT.log(message, *args)
    @JvmStatic fun log(t: Throwable) = ROOT.log(t)
    @JvmStatic fun logLine(message: String) = ROOT.logLine(message)
    @JvmStatic fun logMessage(message: String, vararg args: Any?) = ROOT.logMessage(message, *args)
    @JvmStatic fun debug(message: String, vararg args: Any?) = ROOT.debug(message, *args)
    @JvmStatic fun debug(t: Throwable?, message: String, vararg args: Any?) = ROOT.debug(t, message, *args)
    @JvmStatic fun d(message: String, vararg args: Any?) = ROOT.d(message, *args)
    @JvmStatic fun info(message: String, vararg args: Any?) = ROOT.info(message, *args)
    @JvmStatic fun i(message: String, vararg args: Any?) = ROOT.i(message, *args)
    @JvmStatic fun logInfo(message: String) = ROOT.logInfo(message)
    @JvmStatic fun warn(message: String, vararg args: Any?) = ROOT.warn(message, *args)
    @JvmStatic fun warn(t: Throwable?, message: String, vararg args: Any?) = ROOT.warn(t, message, *args)
    @JvmStatic fun logWarning(message: String, vararg args: Any?) = ROOT.logWarning(message, *args)
    @JvmStatic fun warnException(t: Throwable?, message: String, vararg args: Any?) = ROOT.warnException(t, message, *args)
    @JvmStatic fun warnWithCause(t: Throwable?, message: String, vararg args: Any?) = ROOT.warnWithCause(t, message, *args)
    @JvmStatic fun warnf(t: Throwable?, message: String, vararg args: Any?) = ROOT.warnf(t, message, *args)
    @JvmStatic fun error(message: String, vararg args: Any?) = ROOT.error(message, *args)
    @JvmStatic fun error(t: Throwable?, message: String, vararg args: Any?) = ROOT.error(t, message, *args)
    @JvmStatic fun error(t: Throwable?) = ROOT.error(t)
    @JvmStatic fun e(t: Throwable?, message: String, vararg args: Any?) = ROOT.e(t, message, *args)
    @JvmStatic fun logError(message: String, vararg args: Any?) = ROOT.logError(message, *args)
    @JvmStatic fun logError(t: Throwable?, message: String, vararg args: Any?) = ROOT.logError(t, message, *args)
    /**
     * Keeps logFailure's message-first order; ROOT puts the throwable first for Timber.
     */
    @JvmStatic fun logFailure(message: String, t: Throwable?) = ROOT.logFailure(message, t)
    @JvmStatic fun logFailureMessage(message: String) = ROOT.logFailureMessage(message)
    @JvmStatic fun logException(t: Throwable?) = ROOT.logException(t)
    @JvmStatic fun logException(t: Throwable?, message: String) = ROOT.logException(t, message)
    @JvmStatic fun report(t: Throwable?) = ROOT.report(t)
    @JvmStatic fun report(t: Throwable?, message: String, vararg args: Any?) = ROOT.report(t, message, *args)
    @JvmStatic fun reportWithMessage(t: Throwable?, message: String, vararg args: Any?) = ROOT.reportWithMessage(t, message, *args)
    @JvmStatic fun reportError(t: Throwable?) = ROOT.reportError(t)
}
