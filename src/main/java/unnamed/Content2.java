package unnamed;

import java.util.List;

/**
 * One piece of an animation's drawn content: its name, and the contents drawn before and after it
 * in its group.
 */
public interface Content2 {

    String getName();

    void setContents(List<Content2> contentsBefore, List<Content2> contentsAfter);
}
