/*
 * Supplies StepChecker with validation steps built from an address and a token taken from
 * client.c(). isAvailable requires a non-empty address and a non-null client. The single step
 * copies the address file to a temp path and checks that it exists and passes Checker.check. It
 * then processes the copy with the extra setting and matches it against the token. Finally it
 * replaces the target path with the temp copy. getCode returns 1000 on success and 1003 as soon as
 * any check fails. cleanup hands both paths to the log writer and clears the target.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class ValidationBatch extends StepChecker {
    private PathSettings settings;
    private Context context;
    private String address;
    private com.amap.api.col.n3.m1 client;
    /**
     * getItems appends to this list on every call, so repeated calls return the same list with one
     * more step each time.
     */
    private List<StepChecker.Step> tasks = new ArrayList<>();
    private AsyncLogWriter reporter;
    private Session helper;

    static final class ValidationStep implements StepChecker.Step {
        private Context context;
        private AsyncLogWriter reporter;
        private String tag;
        private Session helper;
        private PathSettings settings;
        private String token;

        public ValidationStep(String tag, String token, PathSettings settings, AsyncLogWriter reporter, Session helper, Context context) {
            this.tag = tag;
            this.token = token;
            this.settings = settings;
            this.reporter = reporter;
            this.helper = helper;
            this.context = context;
        }

        @Override
        public final int getCode() {
            // The steps run in a fixed order: copy, exists, check, process, token match, then
            // replace the target. Each failure returns 1003 immediately, leaving later steps
            // undone.
            String tempPath = this.settings.getTempPath();
            CacheFiles.copy(this.tag, tempPath);
            if (!CacheFiles.exists(tempPath)) {
                return 1003;
            } else if (!Checker.check(tempPath)) {
                return 1003;
            } else {
                CacheFiles.process(tempPath, this.settings.getExtra());
                if (!CacheFiles.matches(this.token, tempPath)) {
                    return 1003;
                } else {
                    // Deleting the target first means the existence check that follows reflects
                    // this copy rather than an earlier file, provided the delete succeeds.
                    CacheFiles.delete(this.settings.getTargetPath());
                    CacheFiles.copy(tempPath, this.settings.getTargetPath());
                    if (!CacheFiles.exists(this.settings.getTargetPath())) {
                        return 1003;
                    } else {
                        return 1000;
                    }
                }
            }
        }

        @Override
        public final void cleanup() {
            // The temp path and the source address are passed to writeLogAsync, while the target
            // path goes to clearLogAsync.
            this.reporter.writeLogAsync(this.settings.getTempPath());
            this.reporter.writeLogAsync(this.tag);
            this.reporter.clearLogAsync(this.settings.getTargetPath());
        }
    }

    public ValidationBatch(com.amap.api.col.n3.m1 client, PathSettings settings, Context context, String address, AsyncLogWriter reporter, Session helper) {
        this.client = client;
        this.settings = settings;
        this.context = context;
        this.address = address;
        this.reporter = reporter;
        this.helper = helper;
    }

    @Override
    protected final List<StepChecker.Step> getItems() {
        // A new step is built on each call, reading the token from the client at that moment.
        ValidationStep step = new ValidationStep(this.address, this.client.c(), this.settings, this.reporter, this.helper, this.context);
        this.tasks.add(step);
        return this.tasks;
    }

    @Override
    protected final boolean isAvailable() {
        return !TextUtils.isEmpty(this.address) && this.client != null;
    }
}
