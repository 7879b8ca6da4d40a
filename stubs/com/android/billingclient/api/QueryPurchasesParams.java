// Stand-in for Play Billing (not served in this build): the product type a purchases query asks for.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String productType;

        private Builder() {}

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() { return new QueryPurchasesParams(productType); }
    }
}
