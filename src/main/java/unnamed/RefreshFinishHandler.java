package unnamed;

class RefreshFinishHandler extends DomLayoutComponent {
    @Override
    public void execute(ActionEvent actionEvent) {
        actionEvent.getTarget().onRefreshFinish(this.layoutWidth, layoutHeight);
        // Tracing runs only when PerfTracer is enabled, after the refresh callback.
        if (PerfTracer.isEnabled()) {
            traceCall("refreshFinish", "I", actionEvent.getTarget().getId(), 0.0d, 0L);
        }
    }
}
