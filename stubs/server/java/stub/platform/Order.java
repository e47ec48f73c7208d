// Stand-in for the SDK's account and payment platform (sign-in and billing, not rebuilt): one order
// as the platform stores it.
package stub.platform;

import java.math.BigDecimal;

/**
 * An order created by Unipay/pay (a game purchase) or Alipay/alipay, Wxpay/wxpay (a platform coin
 * top-up). Orders are created unpaid. The server has no way to pay one: only test code, standing
 * in for the payment provider's notification, sets {@link #paid}.
 */
public class Order {

    public static final String KIND_GAME = "game";
    public static final String KIND_COINS = "coins";

    public final String number;
    public final String kind;
    public final String username;
    public final String subUsername;
    public final String payType;
    /** Price of the product (game orders) or the top-up amount, in yuan. */
    public final BigDecimal price;
    /** What the player pays, in yuan, after coupon and pay way discount, as the server computed it. */
    public final BigDecimal amount;
    /** The amount the client sent with the order (key "b"). */
    public final String clientAmount;
    /** The user's coupon id spent on this order, 0 for none. */
    public final int couponId;
    public final String productName;
    public final String productDesc;
    public final String roleId;
    public final String serverId;
    public final String attach;
    public final long createdAt;

    /** Set only by test code. */
    public volatile boolean paid;

    private int reports;

    Order(String number, String kind, String username, String subUsername, String payType, BigDecimal price,
          BigDecimal amount, String clientAmount, int couponId, String productName, String productDesc,
          String roleId, String serverId, String attach) {
        this.number = number;
        this.kind = kind;
        this.username = username;
        this.subUsername = subUsername;
        this.payType = payType;
        this.price = price;
        this.amount = amount;
        this.clientAmount = clientAmount;
        this.couponId = couponId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.roleId = roleId;
        this.serverId = serverId;
        this.attach = attach;
        this.createdAt = System.currentTimeMillis();
    }

    /** How many times the client reported this order (pay/orderReport) after it was paid. */
    public synchronized int reportCount() {
        return reports;
    }

    synchronized void reported() {
        reports++;
    }
}
