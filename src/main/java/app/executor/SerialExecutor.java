/*
 * Executor that adds one query, isSerialized, whose meaning implementations define.
 */
package app.executor;

import java.util.concurrent.Executor;

public interface SerialExecutor extends Executor {

    boolean isSerialized();
}
