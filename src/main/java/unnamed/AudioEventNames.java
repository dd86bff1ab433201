/*
 * Plain string constants: two action names, three keys and four device names. Code that compares
 * against them must use these exact values.
 */
package unnamed;

public class AudioEventNames {

  public static final String audioDevicesChangedAction    = "audioDevicesChanged";
  public static final String audioDevicesChangedErrorAction = "audioDevicesChangedError";

  public static final String audioDevicesKey = "audioDevices";
  public static final String selectedDeviceKey = "selectedDevice";
  public static final String reasonKey = "reason";

  public static final String earpieceDevice = "earpiece";
  public static final String speakerDevice = "speaker";
  public static final String headsetDevice = "headset";
  public static final String bluetoothDevice = "bluetooth";
}
