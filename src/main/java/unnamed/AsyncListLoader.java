package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

public abstract class AsyncListLoader {

    public abstract void loadItems(int itemId, @NonNull ResultCallback<ParseNode.ParseBranch> listener);

    public interface ResultCallback<T> {
        /**
         * This method will be called when result list of items will be ready to process.
         *
         * @param results the result list of items. Will never be null.
         */
        void onResult(@NonNull List<T> results);
    }

    public abstract void loadCategories(int id, @NonNull ResultCallback<ParseNode.ParseLeaf> listener);


    public abstract <T extends Appendable & CharSequence> void appendText(
            @NonNull T appendable, @NonNull String text);


    public abstract void reset();
}
