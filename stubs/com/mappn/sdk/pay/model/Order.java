// Stand-in for the Gfan payment SDK's order.
package com.mappn.sdk.pay.model;

public class Order {
	private final String orderId;
	private final String payName;
	private final String payDesc;
	private final int money;

	public Order(String orderId, String payName, String payDesc, int money) {
		this.orderId = orderId;
		this.payName = payName;
		this.payDesc = payDesc;
		this.money = money;
	}

	public String getOrderId() { return orderId; }
	public String getPayName() { return payName; }
	public String getPayDesc() { return payDesc; }
	public int getMoney() { return money; }
}
