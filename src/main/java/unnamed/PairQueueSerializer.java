/*
 * Turns a shared static queue of string and long pairs into one string and empties the queue in
 * the same locked step.
 */
package unnamed;

import android.util.Pair;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class PairQueueSerializer {
    private static Vector<Pair<String, Long>> pairQueue = new Vector<Pair<String, Long>>();
    private static ConcurrentHashMap <String, Long> lastSeenTimes = new ConcurrentHashMap <String, Long>();
    public static String drainPairs() {
        StringBuilder drainedPairs = new StringBuilder();
        // Locking the Vector itself blocks other Vector calls during the loop, so no pair can be
        // added between the reads and clear() and then lost.
        synchronized (pairQueue) {
            for (int i=0; i<pairQueue.size(); i++) {
                Pair<String, Long> devicePair = pairQueue.elementAt(i);
                drainedPairs.append(devicePair.first);
                drainedPairs.append(":");
                drainedPairs.append(devicePair.second);
                // Separators go only between entries, so the pairs (a,1) and (b,2) give "a:1;b:2",
                // and an empty queue gives "".
                if (i < pairQueue.size() - 1) {
                    drainedPairs.append(";");
                }
            }
            pairQueue.clear();
        }
        return drainedPairs.toString();
    }
}
