// Stand-in for the HttpDns resolver: answers one address for a host name through
// java.net.InetAddress, or null when the name does not resolve.
package httpdns;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HttpDnsResolver {
    private final String accountId;

    HttpDnsResolver(String accountId) {
        this.accountId = accountId;
    }

    public String resolve(String hostname) {
        try {
            return InetAddress.getByName(hostname).getHostAddress();
        } catch (UnknownHostException e) {
            Log.w("HttpDns", "no address for " + hostname);
            return null;
        }
    }

    public String getAccountId() {
        return accountId;
    }
}
