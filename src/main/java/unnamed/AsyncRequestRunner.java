package unnamed;

import java.util.concurrent.Future;

public interface AsyncRequestRunner {

	/**
	 * The returned Future yields the response once the request finishes.
	 */
	Future<HttpResponseBase> execute(AbstractStoppable stoppable);

}
