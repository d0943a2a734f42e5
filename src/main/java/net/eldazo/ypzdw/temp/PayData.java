/*
 * Holds recent payment data: an orders string, amounts as doubles, tips, and bank account strings.
 */
package net.eldazo.ypzdw.temp;

/**
 * 近期支付 Bean
 *
 */
public class PayData {

    public String orders;
    public double totalmoney;//订单金额
    public String tips;
    public String bankname;
    public String bankno;
    public String accname;
    public double accountbalance;//供应商余额
    public double redpacketbalance;//供应商红包余额

}
