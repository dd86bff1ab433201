package unnamed;

import java.net.DatagramPacket;

/**
 * Sees each datagram a DelegatingDatagramSocket sends or receives.
 */
public interface PacketListener {
    void onPacketSent(DatagramPacket packet);

    void onPacketReceived(DatagramPacket packet);
}
