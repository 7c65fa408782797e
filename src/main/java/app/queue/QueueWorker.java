package app.queue;

import java.util.concurrent.BlockingQueue;

public interface QueueWorker{

    /**
     * Attach a queue to worker
     * @param workQueue queue to take work from
     */
    void attachQueue(BlockingQueue<?> workQueue);

    /**
     * Check if current task is idle or not
     * @return true or false depending on state
     */
    boolean isIdle();
}
