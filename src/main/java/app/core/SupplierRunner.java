package app.core;

import java.util.concurrent.Callable;

public abstract class SupplierRunner {

    /** Runs the task on the calling thread and returns its result. */
    public static Object run(Callable<?> task) throws Exception {
        return task.call();
    }
}
