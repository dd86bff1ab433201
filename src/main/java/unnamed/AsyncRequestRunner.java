/*
 * One method starts work for a stoppable and returns its future result.
 */
package unnamed;

import java.util.concurrent.Future;

public interface AsyncRequestRunner {

	Future<com.alipay.android.phone.mrpc.core.u> execute(AbstractStoppable stoppable);

}
