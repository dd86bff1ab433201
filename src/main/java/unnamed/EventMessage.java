package unnamed;

/**
 * An event posted on the event bus that only carries a name, e.g.
 * "mx_eventbus_event_act_im_edit_close"; subscribers of ValueHolder3 receive it too.
 */
public class EventMessage extends ValueHolder3 {

    public EventMessage(String value) {
        super(value);
    }
}
