/*
 * Shared singleton factory that wraps a ScopeToken, cast to AbstractSource, in a JavaSourceElement
 * whose scope is that token. The element always reports SourceFile.NO_SOURCE_FILE and prints as
 * its class name followed by its scope.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.descriptors.SourceFile;

import org.jetbrains.annotations.NotNull;

public final class JavaSourceElementFactory implements SourceElementFactory {
   @NotNull
   public static final JavaSourceElementFactory INSTANCE= new JavaSourceElementFactory();

   private JavaSourceElementFactory() {
   }

   @Override
   @NotNull
   public ScopedProvider createSourceElement(@NotNull ScopeToken javaElement) {
      // Throws ClassCastException for any ScopeToken that is not an AbstractSource.
      return new JavaSourceElementFactory.JavaSourceElement((AbstractSource)javaElement);
   }

   public static final class JavaSourceElement implements ScopedProvider {
      private final AbstractSource javaElement;

      @Override
      @NotNull
      public String toString() {
         String className = JavaSourceElement.class.getName();
         return className + ": " + this.getScope().toString();
      }

      @Override
      @NotNull
      public SourceFile getSourceFile() {
         // No source file is attached, whatever element is wrapped.
         SourceFile sourceFile = SourceFile.NO_SOURCE_FILE;
         return sourceFile;
      }

      @Override
      @NotNull
      public AbstractSource getScope() {
         return this.javaElement;
      }

      public JavaSourceElement(@NotNull AbstractSource javaElement) {
         this.javaElement = javaElement;
      }
   }
}
