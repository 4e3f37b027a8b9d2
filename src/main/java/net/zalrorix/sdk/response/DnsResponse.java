package net.zalrorix.sdk.response;

import net.zalrorix.sdk.net.DnsAnswer;

/**
 * The outcome of one resolve step: status code 0 with an answer, or a failure with its reason.
 * The response code is the HTTP DNS server's, 0 when no server was asked.
 */
public class DnsResponse {
    /**
     * The SDK's own status; responseCode holds the HTTP code apart from it.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = 1;

    private final int statusCode;
    private final int responseCode;
    private final String errorMessage;
    private final DnsAnswer answer;

    private DnsResponse(int statusCode, int responseCode, String errorMessage, DnsAnswer answer) {
        this.statusCode = statusCode;
        this.responseCode = responseCode;
        this.errorMessage = errorMessage;
        this.answer = answer;
    }

    /**
     * DnsProvider passes only answers with at least one address.
     */
    public static DnsResponse success(DnsAnswer answer, int responseCode) {
        return new DnsResponse(STATUS_OK, responseCode, null, answer);
    }

    /**
     * responseCode 0 means the failure came before any HTTP answer, such as an exception.
     */
    public static DnsResponse failure(int responseCode, String errorMessage) {
        return new DnsResponse(STATUS_FAILED, responseCode, errorMessage, null);
    }

    public boolean isSuccess() {
        return statusCode == STATUS_OK;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public DnsAnswer getAnswer() {
        return answer;
    }
}
