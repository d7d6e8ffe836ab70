// Stand-in for the listenable future (shortened to q3.a_2 in the app) that
// ProcessCameraProvider.getInstance returns: already completed; a listener runs on its executor.
package q3;

import java.util.concurrent.Executor;

public final class a_2<V> {
    private final V value;

    public a_2(V value) {
        this.value = value;
    }

    public void addListener(Runnable listener, Executor executor) {
        executor.execute(listener);
    }

    public V get() {
        return value;
    }
}
