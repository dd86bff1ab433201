package unnamed;

/**
 * Has no members. The private constructor and final modifier prevent instances and subclasses.
 */
public final class UtilityClass {

    //region Ctors

    private UtilityClass() {}

    //endregion
}
