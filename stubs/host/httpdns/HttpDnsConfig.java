// Stand-in for the HttpDns client's config builder: keeps the HTTPS switch and account id; the
// last builder made is readable through getLastBuilder().
package httpdns;

public class HttpDnsConfig {
    private static Builder lastBuilder;

    public static Builder getLastBuilder() {
        return lastBuilder;
    }

    public static class Builder {
        private boolean https;
        private String accountId;

        public Builder() {
            lastBuilder = this;
        }

        public Builder enableHttps(boolean https) {
            this.https = https;
            return this;
        }

        public Builder accountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public boolean isHttps() {
            return https;
        }

        public String getAccountId() {
            return accountId;
        }
    }
}
