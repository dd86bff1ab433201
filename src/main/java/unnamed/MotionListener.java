/*
 * Callback contract for a motion or gesture sequence, with a nested implementation that ignores
 * every event.
 */
package unnamed;

public interface MotionListener {

    void onMove(int step, boolean cycleComplete, boolean completeClockwise);

    void onUp();

    void onComplete();

    void onReset();

    void onPrepare();

    void onRelease();




    /**
     * Implements all six callbacks as no-ops, so a caller can use it instead of null or subclass
     * it and override only the events it needs.
     */
    class EmptyMotionListener implements MotionListener {
        @Override
        public void onMove(int step, boolean cycleComplete, boolean completeClockwise) {

        }

        @Override
        public void onUp() {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onReset() {

        }

        @Override
        public void onPrepare() {

        }

        @Override
        public void onRelease() {

        }
    }
}
