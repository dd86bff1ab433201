/*
 * Non-instantiable holder of notification constants, with the system default channel value grouped
 * under ChannelConstants.
 */
package unnamed;

public final class NotificationConstants {
    private NotificationConstants() {

    }

    public static final class ChannelConstants {
        public static final int system_default_channel = 2131824485;

        private ChannelConstants() {

        }
    }
}
