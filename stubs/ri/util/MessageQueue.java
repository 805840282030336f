// Stand-in for the Java Agent Services reference implementation (package ri), which no registry serves.
package ri.util;

import java.util.LinkedList;

/** A thread-safe FIFO whose dequeue blocks until something is enqueued. */
public class MessageQueue {
    private final LinkedList<Object> items = new LinkedList<Object>();

    public synchronized void enqueue(Object item) {
        items.addLast(item);
        notifyAll();
    }

    /** Waits until an item comes. */
    public synchronized Object dequeue() throws InterruptedException {
        while (items.isEmpty()) wait();
        return items.removeFirst();
    }

    /** Waits up to msecs (0 = forever); null on timeout. */
    public synchronized Object dequeue(long msecs) throws InterruptedException {
        if (msecs <= 0) return dequeue();
        long end = System.currentTimeMillis() + msecs;
        while (items.isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            wait(left);
        }
        return items.removeFirst();
    }

    public synchronized int length() {
        return items.size();
    }
}
