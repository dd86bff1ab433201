package unnamed;

/**
 * The push client's connect options under the name PushConnectWorker uses.
 */
public class MXMQTTConnectOptions extends MqttConnectOptions2 {
}
