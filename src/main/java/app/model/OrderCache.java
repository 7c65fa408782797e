/*
 * Serializable record of a purchase order, with a fluent setter style and a nested builder. Most
 * setters return this for chaining, but setProductId and setToken return void, so they end a
 * chain. OrderCacheBuilder holds defaults and build() copies them into a new OrderCache through
 * the setters. The builder has no method for notified or token, so built orders always carry
 * notified false and an empty token. lock can still be set through withLock.
 */
package app.model;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class OrderCache implements Serializable {
    private String orderId;
    private String extInfo;
    /**
     * createTime and createTimeString are separate fields; nothing here keeps the string in step
     * with the long, so callers set both. The same holds for orderTime and orderTimeString.
     */
    private long createTime;
    private String createTimeString;
    private long orderTime;
    private String orderTimeString;
    private String uuid;
    private String channel;
    private String price;
    private String productId;

    /**
     * notified and lock are false on a freshly constructed instance.
     */
    private boolean notified;
    private boolean lock;
    private String token;

    public String getChannel() {
        return channel;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreateTimeString() {
        return createTimeString;
    }

    public String getExtInfo() {
        return extInfo;
    }

    /**
     * getLock and isLock both read the same lock field.
     */
    public boolean getLock() {
        return lock;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public String getOrderTimeString() {
        return orderTimeString;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getToken() {
        return token;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isLock() {
        return lock;
    }

    public boolean isNotified() {
        return notified;
    }

    public OrderCache setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public OrderCache setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public OrderCache setCreateTimeString(String createTimeString) {
        this.createTimeString = createTimeString;
        return this;
    }

    public OrderCache setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        return this;
    }

    public OrderCache setLock(boolean lock) {
        this.lock = lock;
        return this;
    }

    public OrderCache setNotified(boolean notified) {
        this.notified = notified;
        return this;
    }

    public OrderCache setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public OrderCache setOrderTime(long orderTime) {
        this.orderTime = orderTime;
        return this;
    }

    public OrderCache setOrderTimeString(String orderTimeString) {
        this.orderTimeString = orderTimeString;
        return this;
    }

    public OrderCache setPrice(String price) {
        this.price = price;
        return this;
    }

    /**
     * Returns void, unlike most setters here, so it cannot be chained; call it as its own
     * statement.
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Also returns void, so it cannot sit in the middle of a setter chain.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public OrderCache setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @NotNull
    @Override
    public String toString() {
        // Every value is wrapped in quotes, including the numeric times and the booleans. For
        // example, a builder-made order with no times set prints createTime='0' and lock='false'.
        // Null strings print as 'null'.
        return "OrderCache{" +
                "productId='" + productId + '\'' +
                ",orderId='" + orderId + '\'' +
                ", extInfo='" + extInfo + '\'' +
                ", createTime='" + createTime + '\'' +
                ", createTimeString ='" + createTimeString + '\'' +
                ", orderTime ='" + orderTime + '\'' +
                ", orderTimeString='" + orderTimeString + '\'' +
                ", uuid='" + uuid + '\'' +
                ", channel='" + channel + '\'' +
                ", price='" + price + '\'' +
                ", notified='" + notified + '\'' +
                ", lock='" + lock + '\'' +
                ", token='" + token + '\'' +
                '}';
    }

    /**
     * Mutable builder whose with methods return this. Order id, ext info, time strings, uuid,
     * channel and token default to empty strings, and both times default to 0.
     */
    public static class OrderCacheBuilder {
        private String orderId = "";
        private String extInfo = "";
        private long createTime;
        private String createTimeString = "";
        private long orderTime;
        private String orderTimeString = "";
        private String uuid = "";
        private String channel = "";
        /**
         * price and productId have no default, so they stay null in the built order unless
         * withPrice or withProductId is called.
         */
        private String price;
        private String productId;
        private boolean notified = false;
        private boolean lock = false;
        private String token = "";

        /**
         * Each call makes a fresh OrderCache, so one builder can produce several independent
         * orders with the same values.
         */
        public OrderCache build() {
            OrderCache order = new OrderCache();
            order.setExtInfo(extInfo);
            order.setCreateTime(createTime);
            order.setCreateTimeString(createTimeString);
            order.setOrderId(orderId);
            order.setOrderTimeString(orderTimeString);
            order.setOrderTime(orderTime);
            order.setUuid(uuid);
            order.setNotified(notified);
            order.setChannel(channel);
            order.setPrice(price);
            order.setLock(lock);
            order.setToken(token);
            order.setProductId(productId);
            return order;
        }

        public OrderCacheBuilder withChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public OrderCacheBuilder withCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public OrderCacheBuilder withCreateTimeString(String createTimeString) {
            this.createTimeString = createTimeString;
            return this;
        }

        public OrderCacheBuilder withExtInfo(String extInfo) {
            this.extInfo = extInfo;
            return this;
        }

        public OrderCacheBuilder withLock(boolean lock) {
            this.lock = lock;
            return this;
        }

        public OrderCacheBuilder withOrderTime(long orderTime) {
            this.orderTime = orderTime;
            return this;
        }

        public OrderCacheBuilder withOrderTimeString(String orderTimeString) {
            this.orderTimeString = orderTimeString;
            return this;
        }

        public OrderCacheBuilder withPrice(String price) {
            this.price = price;
            return this;
        }

        public OrderCacheBuilder withProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public OrderCacheBuilder withUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }
    }
}
