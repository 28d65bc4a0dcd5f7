/*
 * SSLSocketFactory wrapper that passes each socket and cipher-suite call to a delegate factory.
 * Every socket created by its overridden createSocket methods has its enabled protocols restricted
 * to TLSv1.2. Cipher suites come straight from the delegate, so only the protocol list differs
 * from what the delegate would give.
 */
package com.dortevik.hm.core.managers.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;
    /**
     * setEnabledProtocols replaces the whole list rather than adding to it, so sockets from this
     * factory offer TLSv1.2 and nothing else.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.2"};

    /**
     * Package-private, so only code in this package can wrap a factory.
     */
    Tls12SocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    private Socket enableTls12(Socket socket) {
        // A socket that is not an SSLSocket is returned unchanged rather than failing the cast.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over an already connected socket, for example one tunneled
        // through a proxy. autoClose is passed on as given.
        return enableTls12(this.delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(this.delegate.createSocket(host, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return enableTls12(this.delegate.createSocket(address, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(this.delegate.createSocket(address, port, localAddress, localPort));
    }
}
