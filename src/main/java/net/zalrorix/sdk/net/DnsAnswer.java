package net.zalrorix.sdk.net;

/**
 * The addresses found for a host and how many seconds they hold.
 */
public class DnsAnswer {
    private final String host;
    /**
     * Kept as given, not copied; getResults hands back this same array.
     */
    private final String[] results;
    /**
     * In seconds; 0 when the service gave no ttl.
     */
    private final long ttl;

    public DnsAnswer(String host, String[] results, long ttl) {
        this.host = host;
        this.results = results;
        this.ttl = ttl;
    }

    public String getHost() {
        return host;
    }

    public String[] getResults() {
        return results;
    }

    public long getTtl() {
        return ttl;
    }
}
