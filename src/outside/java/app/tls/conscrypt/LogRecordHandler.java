/*
 * Singleton java.util.logging Handler. publish passes each record's logger name, its level
 * converted by LogLevelMapper, its message and its throwable to PlatformLogger.instance. close and
 * flush do nothing.
 */
package app.tls.conscrypt;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import kotlin.jvm.internal.Intrinsics;

// Forwards java.util.logging records to the platform logger.
public final class LogRecordHandler extends Handler {
    public static final LogRecordHandler instance = new LogRecordHandler();

    private LogRecordHandler() {
    }

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void publish(LogRecord record) {
        Intrinsics.checkNotNullParameter(record, "record");
        PlatformLogger platformLogger = PlatformLogger.instance;
        String loggerName = record.getLoggerName();
        // A record without a logger name fails this check with a NullPointerException instead of
        // being forwarded.
        Intrinsics.checkNotNullExpressionValue(loggerName, "record.loggerName");
        int level = LogLevelMapper.mapLevel(record);
        // getMessage returns the raw message, so any record parameters are passed on unformatted.
        String message = record.getMessage();
        Intrinsics.checkNotNullExpressionValue(message, "record.message");
        platformLogger.log(loggerName, level, message, record.getThrown());
    }
}
