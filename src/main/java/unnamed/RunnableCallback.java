/*
 * Wraps a Runnable as an action that, on the DOM pass, queues itself for the render pass, where
 * the Runnable runs unless it is null.
 */
package unnamed;

class RunnableCallback implements ActionHandler, ActionListener {
	private Runnable task ;
	RunnableCallback(Runnable task){
		this.task = task ;
	}
	@Override
	public void executeDom(ActionContext context) {
	    // A destroyed context gets nothing queued, so the task never runs.
	    if(context.isDestory()) return;
		context.postRenderAction(this) ;
	}

	@Override
	public void executeRender(ActionEvent actionEvent) {
		if(task != null) {
			task.run();
		}
	}
}
