/*
 * Parses the raw string returned by Alipay's pay() into resultStatus and result. A null input
 * leaves both null.
 */
package com.norvonix.primary.model;

/** Alipay's pay() answer "resultStatus={9000};result={...};memo={...}" split into its fields. */
public class AliPayResult {
    private String resultStatus;
    private String result;

    public AliPayResult(String raw) {
        if (raw == null) {
            return;
        }
        // Each ";"-separated part must look like key={value}. Parts without "={" or a closing "}"
        // are skipped.
        for (String part : raw.split(";")) {
            int open = part.indexOf("={");
            if (open < 0 || !part.endsWith("}")) {
                continue;
            }
            // Takes the text between "={" and the final "}", for example "resultStatus={9000}"
            // gives "9000".
            String value = part.substring(open + 2, part.length() - 1);
            // resultStatus must be tested first, because "resultStatus" also starts with "result"
            // and would otherwise land in result.
            if (part.startsWith("resultStatus")) {
                resultStatus = value;
            } else if (part.startsWith("result")) {
                result = value;
            }
        }
    }

    public String getResultStatus() { return resultStatus; }
    public String getResult() { return result; }
}
