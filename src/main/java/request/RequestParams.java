package request;

import java.security.SecureRandom;
import java.util.Map;

/**
 * A signed cloud API call: action, version, region, service and host, the caller's keys, a
 * timestamp in seconds, a nonce and the JSON payload.
 */
public abstract class RequestParams {
    public String action;
    public String version;
    public String region;
    public String service;
    public String host;
    public String secretId;
    public String secretKey;
    /**
     * In seconds and fixed at construction, so a reused request keeps its first time.
     */
    public long timestamp = System.currentTimeMillis() / 1000;
    /**
     * nextInt gives 0 to MAX_VALUE-2, so the nonce runs from 1 to MAX_VALUE-1 and is never zero.
     */
    public int nonce = new SecureRandom().nextInt(Integer.MAX_VALUE - 1) + 1;

    public String getAction() { return action; }

    public String getVersion() { return version; }

    public String getRegion() { return region; }

    public String getService() { return service; }

    public String getHost() { return host; }

    public String getSecretId() { return secretId; }

    public String getSecretKey() { return secretKey; }

    public long getTimestamp() { return timestamp; }

    public int getNonce() { return nonce; }

    public void setSecretId(String secretId) { this.secretId = secretId; }

    public void setSecretKey(String secretKey) { this.secretKey = secretKey; }

    /**
     * The body that is signed and sent.
     */
    public abstract Map<String, Object> getPayload();

    /**
     * Called once the request is checked, before it is signed.
     */
    public abstract void prepare();
}
