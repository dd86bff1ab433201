package unnamed;

import androidx.annotation.RestrictTo;

/**
 * Marker interface restricted to library-internal use.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface LibraryRestricted {
}
