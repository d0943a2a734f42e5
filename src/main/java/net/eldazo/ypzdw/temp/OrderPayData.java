/*
 * Holds a payment result: status codes, paychannel, payurl, payparam and billcode.
 */
package net.eldazo.ypzdw.temp;

/**
 * 订单支付结果
 *
 */
public class OrderPayData {
    public int status;
    public int paychannel;//支付方式
    public String payurl;
    public String payparam;
    public String billcode;
    public int billstatus;
}
