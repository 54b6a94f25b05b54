/*
 * Wraps the socket factory of a TLS SSLContext set up with the default key, trust and random
 * sources. Every createSocket overload passes the new socket through enableTLSOnSocket. As a
 * result, each SSLSocket it returns has exactly the platform-supported protocols whose names start
 * with "TLS" enabled. The cipher-suite queries go straight to the wrapped factory, so only the
 * enabled protocol list differs from it.
 */
package com.eltabex.commoncode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory for the ticketing requests: the platform's TLS context with its default trust,
 * enabling every TLS protocol the platform supports on each socket (older devices leave the
 * newer protocols off by default).
 */
public class A1_TLSSocketFactory extends SSLSocketFactory {
    /**
     * Built once in the constructor and shared by every createSocket overload; all real socket
     * creation is delegated to it.
     */
    private final SSLSocketFactory internalSSLSocketFactory;

    public A1_TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make init fall back to the installed
        // defaults. So no client certificate is offered and the platform's default trust store
        // decides which servers are accepted.
        context.init(null, null, null);
        internalSSLSocketFactory = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return internalSSLSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return internalSSLSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The layered form wraps an already connected socket s; autoClose decides whether closing
        // the returned TLS socket also closes s.
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Replaces the enabled list rather than adding to it. For example, supported {"SSLv3",
     * "TLSv1", "TLSv1.2"} gives enabled {"TLSv1", "TLSv1.2"}, so anything not starting with "TLS"
     * ends up off. A socket that is not an SSLSocket comes back untouched.
     */
    private Socket enableTLSOnSocket(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            for (String protocol : sslSocket.getSupportedProtocols()) {
                if (protocol.startsWith("TLS")) protocols.add(protocol);
            }
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }
}
