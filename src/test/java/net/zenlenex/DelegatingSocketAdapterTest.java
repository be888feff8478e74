/*
 * Checks how DelegatingSocketAdapter uses its factory. isSupported follows matchesSocket, and a
 * refused socket gets null. The delegate is built once, from the first matching socket, and is
 * reused for every later matching socket.
 */
package net.zenlenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Protocol;

public class DelegatingSocketAdapterTest {

    @Test
    public void delegateIsMadeOnceFromTheFirstMatchingSocket() throws Exception {
        SSLSocket plain = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
        SSLSocket first = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
        SSLSocket second = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
        List<Object> log = new ArrayList<>();
        DelegatingSocketAdapter adapter = new DelegatingSocketAdapter(new DelegatingSocketAdapter.SocketAdapterFactory() {
            public boolean matchesSocket(SSLSocket s) {
                // Only the socket named plain is refused, so first and second both match.
                return s != plain;
            }

            public SocketAdapter create(SSLSocket madeFrom) {
                log.add(madeFrom);
                return new SocketAdapter() {
                    public boolean isSupported(SSLSocket s) {
                        return true;
                    }

                    public boolean isAvailable() {
                        return true;
                    }

                    public String getSelectedProtocol(SSLSocket s) {
                        // The answer tells which socket the delegate was made from: "h2" means it
                        // came from first.
                        return s == madeFrom ? "h2" : "other";
                    }

                    public void configureTls(SSLSocket s, String host, List<? extends Protocol> protocols) {
                        log.add(host);
                        log.addAll(protocols);
                    }
                };
            }
        });

        assertEquals(List.of(false, true), List.of(adapter.isSupported(plain), adapter.isSupported(first)));
        // A refused socket gets null, without any delegate being made for it.
        assertNull(adapter.getSelectedProtocol(plain));
        adapter.configureTls(first, "example.test", List.of(Protocol.HTTP_2));
        assertEquals("h2", adapter.getSelectedProtocol(first));
        // The socket second matches too, yet the answer "other" shows that the delegate made from
        // first is reused, not rebuilt.
        assertEquals("other", adapter.getSelectedProtocol(second));
        // The log holds one create entry, for first, then the host and protocol that configureTls
        // passed, so create ran exactly once.
        assertEquals(List.of(first, "example.test", Protocol.HTTP_2), log);
    }
}
