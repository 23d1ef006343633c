package identity.api;

import org.json.JSONObject;

import app.callback.ResponseListener;

/**
 * Reads the identity server's answer to one endpoint: code 0 is success; the OCR endpoint's
 * answer carries the card fields. A request that got no answer has the code -1, one the server
 * refused the negative HTTP status.
 */
public class ApiCallback implements ResponseListener {
    public final String endpoint;
    public final IdentityApi.ResultCallback callback;

    public static class ErrorResult {
        public int code;
        public String message;
    }

    public static class IdCardData extends ErrorResult {
        public String idCard;
        public String name;
        public String address;
        public String authority;
        public String validDate;
    }

    public ApiCallback(String endpoint, IdentityApi.ResultCallback callback) {
        this.endpoint = endpoint;
        this.callback = callback;
    }

    @Override
    public void onFailure(int httpStatus, String message, JSONObject respData) {
        ErrorResult error = new ErrorResult();
        // No answer gives -1; otherwise the status is negated, e.g. 404 becomes -404, never 0.
        error.code = httpStatus < 0 ? -1 : -httpStatus;
        error.message = message;
        if (callback != null) {
            callback.onResult(false, error);
        }
    }

    @Override
    public void onSuccess(JSONObject respData) {
        ErrorResult result = new ErrorResult();
        // Only the OCR endpoint gets IdCardData; every other endpoint gets a bare ErrorResult.
        if ("ocrinfo".equals(endpoint)) {
            IdCardData card = new IdCardData();
            // Absent fields stay null, not empty.
            card.idCard = respData.optString("idcard", null);
            card.name = respData.optString("name", null);
            card.address = respData.optString("address", null);
            card.authority = respData.optString("authority", null);
            card.validDate = respData.optString("valid_date", null);
            result = card;
        }
        // A missing code reads as -1 and so counts as failure.
        result.code = respData.optInt("code", -1);
        result.message = respData.optString("message");
        if (callback != null) {
            // Success only for code 0; the result goes along in either case.
            callback.onResult(result.code == 0, result);
        }
    }
}
