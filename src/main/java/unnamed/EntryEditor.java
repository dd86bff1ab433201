/*
 * Library-only contract for updating an entry's content with an optional animated value, and for
 * inserting entries by key path.
 */
package unnamed;

import com.airbnb.lottie.model.KeyPath;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface EntryEditor {
   <T> void updateEntry(T newContent, @Nullable AnimatedValue<T> animatedValue);

   void insertEntry(KeyPath insertionKeyPath, int insertIndex, List<KeyPath> path, KeyPath unexpandedPrefix);
}
