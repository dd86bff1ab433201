package unnamed;

/**
 * The dispatcher TaskDispatcher.getInstance gives: it holds no tasks of its own, so a run is
 * finished at once and the callback hears so.
 */
final class DefaultTaskDispatcher extends TaskDispatcher {

    @Override
    public void execute(FinishCallback finishCallback) {
        if (finishCallback != null) {
            finishCallback.onFinish();
        }
    }
}
