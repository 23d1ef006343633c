/*
 * Checks a RequestParams in a fixed order: the object itself, then the action, version and region
 * strings, then timestamp and nonce. At the first failure it throws a RuntimeException whose
 * message starts with "InvalidParams:". req.prepare() runs only after every check passes.
 */
package app.sign;

import request.RequestParams;

/**
 * 签名请求参数基础校验，非空检查等
 */
public class RequestValidator {

    public void validate(RequestParams req) {
        if (req == null) {
            throw new RuntimeException(
                    "InvalidParams:params is null");
        }

        if (isEmpty(req.getAction())) {
            throw new RuntimeException(
                    "InvalidParams:action paramter is not set");
        }

        if (isEmpty(req.getVersion())) {
            throw new RuntimeException(
                    "InvalidParams:version paramter is not set");
        }

        if (isEmpty(req.getRegion())) {
            throw new RuntimeException(
                    "InvalidParams:region paramter is not set");
        }

        // Timestamp and nonce count as unset when zero or negative, so 0 fails the same way a
        // missing value does.
        if (req.getTimestamp() <= 0) {
            throw new RuntimeException(
                    "InvalidParams:timestamp paramter is not set");
        }

        if (req.getNonce() <= 0) {
            throw new RuntimeException(
                    "InvalidParams:nonce paramter is not set");
        }

        req.prepare();
    }

    public static boolean isEmpty(String str) {
        return null == str || str.length() <= 0;
    }

}
