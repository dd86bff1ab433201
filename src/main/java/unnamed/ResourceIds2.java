/*
 * Holds one int id in a nested class; neither class can be instantiated.
 */
package unnamed;

public final class ResourceIds2 {

  public static final class ErrorIds {

    public static final int error = 2131231154;

    private ErrorIds() {

    }
  }

  private ResourceIds2() {

  }
}
