/*
 * Holds string constants for one preferences file name and the keys stored under it for step-count
 * data: initial steps, today's steps and an install key.
 */
package unnamed;

/**
 * 健康计步SP_key
 */
public class HealthPrefsKeys {


  public static final String SP_NAME = "health_sp_name";
  public static final String SP_INIT_STEP = "health_sp_init_step";
  public static final String SP_TODAY_STEP = "health_sp_today_step";
  public static final String SP_INSTALL = "health_install";
}
