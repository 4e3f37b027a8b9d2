/*
 * Contract for producing request parameters: app and device identifiers, the shared common map,
 * and provider-specific signed maps built from a DnsOptions query.
 */
package app.params;

import app.config2.DnsOptions;

import java.util.Map;

public interface Params {

    String getAppVersion();

    void putParam(Map<String, String> map, String key, String value);

    Map<String, String> getCommonParams();

    Map<String, String> getSignedParams(DnsOptions options);

    String getUid();

    String getAppPackage();

    String getHttpDnsVersion();

}
