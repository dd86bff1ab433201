/*
 * A push listener that also accepts a registration token as a string.
 */
package unnamed;

public interface PushTokenListener extends NamedItem2, PushListener {
  void setRegistrationId(String token);
}
