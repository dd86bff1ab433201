package unnamed;

/**
 * The subscriber information an index gives for one subscriber class: the class, its super
 * class's information, and whether the super classes are to be checked too.
 */
public interface ServiceInstance {

    Class getSubscriberClass();

    EventSubscriberMethod[] getSubscriberMethods();

    ServiceInstance getSuperSubscriberInfo();

    boolean shouldCheckSuperclass();
}
