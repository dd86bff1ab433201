/*
 * Wraps a second DatagramSocket and forwards the overridden socket operations and options to it.
 * After each successful send or receive on the delegate, every registered PacketListener is
 * notified in list order. The wrapper's own superclass socket is still created by the implicit
 * super() call, while bind is a no-op. A delegate must be supplied through a constructor or
 * setDelegate before any forwarded call is made.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DelegatingDatagramSocket extends DatagramSocket {

    /**
     * Target of every forwarded call. It stays null after the no-argument constructor until
     * setDelegate is called.
     */
    private DatagramSocket delegate;
    /**
     * May be null, in which case send and receive notify no one. The getter returns this list
     * itself, so changes made through it affect later notifications.
     */
    private List<PacketListener> packetListeners;

    /**
     * Leaves both the delegate and the listener list null.
     */
    public DelegatingDatagramSocket() throws SocketException {

    }

    /**
     * Only constructs one instance and discards it.
     */
    public static void main(String[] args) throws SocketException {
        new DelegatingDatagramSocket();
    }

    public List<PacketListener> getPacketListeners() {
        return packetListeners;
    }

    public void setDelegate(DatagramSocket delegate) {
        this.delegate = delegate;
    }

    /**
     * Deliberately does nothing, leaving the delegate's binding as the only one that matters.
     */
    @Override
    public synchronized void bind(SocketAddress addr) throws SocketException {
    }

    public void setPacketListeners(List<PacketListener> packetListeners) {
        this.packetListeners = packetListeners;
    }

    @Override
    public void close() {
        // Closes the wrapper's own superclass socket first and then the delegate. The delegate
        // must be non-null here.
        super.close();
        delegate.close();
    }

    @Override
    public void connect(InetAddress address, int port) {
        delegate.connect(address, port);
    }

    @Override
    public void disconnect() {
        delegate.disconnect();
    }

    public DatagramSocket getDelegate() {
        return delegate;
    }

    @Override
    public synchronized boolean getBroadcast() throws SocketException {
        return delegate.getBroadcast();
    }

    @Override
    public DatagramChannel getChannel() {
        return delegate.getChannel();
    }

    @Override
    public InetAddress getInetAddress() {
        return delegate.getInetAddress();
    }

    @Override
    public InetAddress getLocalAddress() {
        return delegate.getLocalAddress();
    }

    @Override
    public int getLocalPort() {
        return delegate.getLocalPort();
    }

    @Override
    public SocketAddress getLocalSocketAddress() {
        return delegate.getLocalSocketAddress();
    }

    @Override
    public int getPort() {
        return delegate.getPort();
    }

    @Override
    public synchronized int getReceiveBufferSize() throws SocketException {
        return delegate.getReceiveBufferSize();
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return delegate.getRemoteSocketAddress();
    }

    @Override
    public synchronized boolean getReuseAddress() throws SocketException {
        return delegate.getReuseAddress();
    }

    @Override
    public synchronized int getSendBufferSize() throws SocketException {
        return delegate.getSendBufferSize();
    }

    @Override
    public synchronized int getSoTimeout() throws SocketException {
        return delegate.getSoTimeout();
    }

    @Override
    public synchronized int getTrafficClass() throws SocketException {
        return delegate.getTrafficClass();
    }

    @Override
    public boolean isBound() {
        return delegate.isBound();
    }

    @Override
    public boolean isClosed() {
        return delegate.isClosed();
    }

    @Override
    public boolean isConnected() {
        return delegate.isConnected();
    }

    /**
     * Synchronized on this wrapper, so concurrent receive calls on it run one at a time.
     */
    @Override
    public synchronized void receive(DatagramPacket packet) throws IOException {
        // If the delegate's receive throws, the exception propagates and no listener is called.
        delegate.receive(packet);
        // Listeners see the same packet object that the delegate filled in.
        if (packetListeners != null) {
            for (PacketListener listener : packetListeners) {
                listener.onPacketReceived(packet);
            }
        }
    }

    @Override
    public void send(DatagramPacket packet) throws IOException {
        // Unlike receive, this method is not synchronized. Listeners run only after the delegate's
        // send returns normally.
        delegate.send(packet);
        if (packetListeners != null) {
            for (PacketListener listener : packetListeners) {
                listener.onPacketSent(packet);
            }
        }
    }

    @Override
    public synchronized void setBroadcast(boolean on) throws SocketException {
        delegate.setBroadcast(on);
    }

    @Override
    public synchronized void setReceiveBufferSize(int size) throws SocketException {
        delegate.setReceiveBufferSize(size);
    }

    @Override
    public synchronized void setReuseAddress(boolean on) throws SocketException {
        delegate.setReuseAddress(on);
    }

    @Override
    public synchronized void setSendBufferSize(int size) throws SocketException {
        delegate.setSendBufferSize(size);
    }

    @Override
    public synchronized void setSoTimeout(int timeout) throws SocketException {
        delegate.setSoTimeout(timeout);
    }

    @Override
    public synchronized void setTrafficClass(int tc) throws SocketException {
        delegate.setTrafficClass(tc);
    }

    public DelegatingDatagramSocket(DatagramSocket delegate) throws SocketException {
        this.delegate = delegate;
    }

    @Override
    public void connect(SocketAddress addr) throws SocketException {
        delegate.connect(addr);
    }

    /**
     * Copies the varargs array into a new ArrayList, so later changes to the caller's array do not
     * reach the listener list.
     */
    public DelegatingDatagramSocket(DatagramSocket delegate, PacketListener... packetListeners) throws SocketException {
        this.delegate = delegate;
        this.packetListeners = new ArrayList<PacketListener>(packetListeners.length);
        Collections.addAll(this.packetListeners, packetListeners);
    }
}
