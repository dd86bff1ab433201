/*
 * Layout component hooks for a render pass. After the inherited DOM step, executeDom posts the
 * instance's notification listener to the render manager with zero delay instead of calling it
 * inline; a missing instance or listener skips this. executeRender finishes append-once rendering,
 * applies the inherited layout size and, when tracing is enabled, records a renderFinish event
 * with the elapsed time.
 */
package unnamed;

import com.taobao.weex.common.WXRenderStrategy;

final class WeexRenderListener extends DomLayoutComponent {

    @Override
    public void executeDom(ActionContext param) {
        // super runs first, so the inherited DOM work is done before the listener is posted.
        super.executeDom(param);
        final WeexInstance ctx = param.getInstance();
        if (ctx == null) {
            return;
        }
        final NotificationListener listener = ctx.getNotificationListener();
        if (listener == null) {
            return;
        }
        EventDispatcher2.getInstance().getRenderManager().postDelayed(WXThread.wrap(new Runnable() {
            @Override
            public void run() {
                listener.onNotify(ctx);
            }
        }), 0);

    }

    @Override
    public void executeRender(ActionEvent param) {
        final WeexInstance instance = param.getInstance();
        if(instance.getRenderStrategy()== WXRenderStrategy.APPEND_ONCE){
            instance.finishAppendOnce();
        }
        instance.setLayoutSize(layoutWidth,layoutHeight);
        if (PerfTracer.isEnabled()){
            double value = TimeFormatter.elapsedMillis(param.getInstance().renderStartTime);
            traceEvent("renderFinish","X",instance.getInstanceId(),value,System.currentTimeMillis());
        }
    }
}
