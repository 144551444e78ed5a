package app.executor;

/**
 * The priority of the threads an ExecutorFactory makes.
 */
public enum ThreadPriority {
}
