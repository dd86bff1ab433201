/*
 * Collects tasks from a host while a gate is open, then replays them on the host. The constructor
 * registers itself with the host and opens the gate. flush closes it, posts one runnable that runs
 * the collected tasks in order, and unregisters at once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class GatedTaskAcceptor implements TaskAcceptor {
    private TaskHost host;
    private boolean accepting = false;
    private ArrayList<Runnable> pendingTasks = new ArrayList<>();

    public GatedTaskAcceptor(TaskHost instance) {
        this.host = instance;
        instance.setTaskAcceptor(this);
        this.accepting = true;
    }

    @Override
    public boolean accept(Runnable task) {
        if (this.accepting) {
            // Tasks are only stored here; none runs until flush.
            this.pendingTasks.add(task);
            return true;
        } else {
            return false;
        }
    }

    // Stops collecting tasks, runs the collected ones on the host and detaches from it.
    public void flush() {
        // Closing the gate first makes later accept calls return false rather than add tasks that
        // would never run.
        this.accepting = false;
        this.host.post(new Runnable() {
            @Override
            public void run() {
                Iterator it = GatedTaskAcceptor.this.pendingTasks.iterator();

                while(it.hasNext()) {
                    ((Runnable)it.next()).run();
                    // Each task is removed after it runs, so the list is empty once the posted
                    // runnable finishes.
                    it.remove();
                }

            }
        });
        // Unregistration happens right away, before the posted runnable has run.
        this.host.setTaskAcceptor(null);
    }
}
