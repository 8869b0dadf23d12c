package com.u8.sdk;

/**
 * Stand-in for the U8 host's reward parameters (outside code): the goods a reward video pays and
 * how many.
 */
public class U8AdRewardParams {
    private final String goods;
    private int count;

    public U8AdRewardParams(String goods, int count) {
        this.goods = goods;
        this.count = count;
    }

    public String getGoods() { return goods; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
