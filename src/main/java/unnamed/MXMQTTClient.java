package unnamed;

/**
 * The push client (MqttPushClient) under the name PushConnectWorker uses: getInstance,
 * isReadyToConnect and ConnectCallback are MqttPushClient's.
 */
public class MXMQTTClient extends MqttPushClient {
}
