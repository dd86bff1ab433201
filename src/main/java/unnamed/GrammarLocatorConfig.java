package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Source-only type annotation naming the grammars to include and the grammar locator class name.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface GrammarLocatorConfig {
    /**
     * By default nothing is included: the list is empty and includeAll is false.
     */
    String[] include() default {};
    boolean includeAll() default false;
    String grammarLocatorClassName() default ".GrammarLocatorDef";
}
