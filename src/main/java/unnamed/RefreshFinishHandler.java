/*
 * Renders a refresh-finish action by passing this component's layout width and height to the
 * instance's onRefreshFinish, and traces the event when PerfTracer is enabled.
 */
package unnamed;

class RefreshFinishHandler extends DomLayoutComponent {
    @Override
    public void executeRender(ActionEvent actionEvent) {
        actionEvent.getInstance().onRefreshFinish(this.layoutWidth, layoutHeight);
        if (PerfTracer.isEnabled()) {
            traceEvent("refreshFinish", "I", actionEvent.getInstance().getInstanceId(), 0.0d, 0L);
        }
    }
}
