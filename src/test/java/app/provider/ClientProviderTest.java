/*
 * Checks that ClientProvider.createService returns a ClientServiceImpl and builds a new instance
 * on every call rather than reusing one.
 */
package app.provider;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import impl.ClientServiceImpl;
import service.ClientService;

public class ClientProviderTest {

    @Test
    public void createServiceBuildsANewClientService() {
        ClientProvider provider = new ClientProvider();
        ClientService service = provider.createService();
        assertTrue(service instanceof ClientServiceImpl);
        assertNotSame(service, provider.createService());
    }
}
