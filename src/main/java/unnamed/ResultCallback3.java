/*
 * Callback receiving a non-null Emitter2 to produce a result; may throw.
 */
package unnamed;

public interface ResultCallback3 {
   void onResult(@NonNull Emitter2 emitter) throws Exception;
}
