package unnamed;

import com.welbefen.kit.internal.takephoto.model.TException;

/**
 * Starts the activity a take-photo step asks for, for a result, from the activity the helper wraps.
 */
public class ActivityStarter {

    public static void startForResult(ContextHolder contextHolder, ActivityResultHolder resultHolder) throws TException {
        contextHolder.getActivity().startActivityForResult(resultHolder.getIntent(), resultHolder.getRequestCode());
    }
}
