/*
 * Single-method action whose execute may throw IOException, so I/O work can be passed as a lambda
 * and the exception handled by the caller.
 */
package unnamed;

import java.io.IOException;

public interface ThrowingAction {
    void execute() throws IOException;
}
