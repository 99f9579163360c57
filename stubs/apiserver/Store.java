/*
 * The API replacement's in-memory data: what the app created through its own calls.
 * Each area keeps its tables here.
 */
package apiserver;

import java.util.concurrent.atomic.AtomicLong;

public class Store {
    private final AtomicLong ids = new AtomicLong(1000);

    public long nextId() {
        return ids.incrementAndGet();
    }
}
