/*
 * Request handler that builds a PersonAvatarSpan from the render context's style and values read
 * from the TypedStore. The text, two values and two flags are fetched with require, and the link
 * flag falls back to false.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SessionParamsDecoder implements RequestHandler2 {

  @Nullable
  @Override
  public Object process(@NonNull RenderContext context, @NonNull TypedStore args) {
    return new PersonAvatarSpan(
        context.getStyle(),
        SpanProps.TEXT.require(args),
        SpanProps.FIRST_VALUE.require(args),
        SpanProps.SECOND_VALUE.require(args),
        SpanProps.FIRST_FLAG.require(args),
        SpanProps.SECOND_FLAG.require(args),
        ImageKeys.REPLACEMENT_TEXT_IS_LINK.get(args, false));
  }
}
