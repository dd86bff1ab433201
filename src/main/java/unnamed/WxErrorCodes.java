package unnamed;

/**
 * Error codes are plain string constants, not an enum.
 */
public class WxErrorCodes {
  // weex instance creat error
  public static final String CREATE_INSTANCE_ERROR = "wx_create_instance_error";
  // weex network error
  public static final String NETWORK_ERROR = "wx_network_error";
  public static final String USER_INTERCEPT_ERROR = "wx_user_intercept_error";
}
