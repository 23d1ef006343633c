/*
 * Pairs an identical flag and a confidence, both kept as strings exactly as set, with no parsing
 * or range checks.
 */
package org.fensadex.bdc.bean;

public class IdenticalBean {
    private String isIdentical;
    private String confidence;

    public String getConfidence() {
        return confidence;
    }

    public String getIsIdentical() {
        return isIdentical;
    }

    public void setConfidence(String confidence) {
        this.confidence = confidence;
    }

    public void setIsIdentical(String isIdentical) {
        this.isIdentical = isIdentical;
    }
}
