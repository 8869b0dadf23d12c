package com.u8.sdk.test.order;

/**
 * Stand-in for U8's order (outside code): the order id and extension the order server answers.
 */
public class U8Order {
    private final String order;
    private final String extension;

    public U8Order(String order, String extension) {
        this.order = order;
        this.extension = extension;
    }

    public String getOrder() {
        return order;
    }

    public String getExtension() {
        return extension;
    }
}
