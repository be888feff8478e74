package net.zenlenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Protocol;

public class DelegatingSocketAdapterTest {

    /** Answers with the socket it was made from and records what it configured. */
    static class Recording implements SocketAdapter {
        final SSLSocket madeFrom;
        final List<Object> configured = new ArrayList<>();

        Recording(SSLSocket madeFrom) {
            this.madeFrom = madeFrom;
        }

        public boolean isSupported(SSLSocket s) {
            return true;
        }

        public boolean isAvailable() {
            return true;
        }

        public String getSelectedProtocol(SSLSocket s) {
            return s == madeFrom ? "h2" : "other";
        }

        public void configureTls(SSLSocket s, String host, List<? extends Protocol> protocols) {
            configured.add(host);
            configured.addAll(protocols);
        }
    }

    @Test
    public void delegateIsMadeOnceFromTheFirstMatchingSocket() throws Exception {
        SSLSocket plain = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
        SSLSocket first = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
        SSLSocket second = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
        List<Recording> made = new ArrayList<>();
        DelegatingSocketAdapter adapter = new DelegatingSocketAdapter(new DelegatingSocketAdapter.SocketAdapterFactory() {
            public boolean matchesSocket(SSLSocket s) {
                return s != plain;
            }

            public SocketAdapter create(SSLSocket s) {
                Recording r = new Recording(s);
                made.add(r);
                return r;
            }
        });

        assertTrue(!adapter.isSupported(plain) && adapter.isSupported(first));
        assertNull(adapter.getSelectedProtocol(plain));
        assertEquals(0, made.size());

        adapter.configureTls(first, "example.test", List.of(Protocol.HTTP_2, Protocol.HTTP_1_1));
        assertEquals("h2", adapter.getSelectedProtocol(first));
        assertEquals("other", adapter.getSelectedProtocol(second));
        assertEquals("other", adapter.getSelectedProtocol(plain));
        assertEquals(1, made.size());
        assertSame(first, made.get(0).madeFrom);
        assertEquals(List.of("example.test", Protocol.HTTP_2, Protocol.HTTP_1_1), made.get(0).configured);
    }
}
