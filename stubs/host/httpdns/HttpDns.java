// Stand-in for the HttpDns client's entry point: makes a resolver for an account id.
package httpdns;

import android.content.Context;

public class HttpDns {
    private static HttpDnsResolver lastResolver;

    public static HttpDnsResolver create(Context context, String accountId) {
        lastResolver = new HttpDnsResolver(accountId);
        return lastResolver;
    }

    public static HttpDnsResolver getLastResolver() {
        return lastResolver;
    }
}
