package net.eldazo.ypzdw.temp;

/**
 * 物流Bean实体
 */
public class Logists {
    /**
     * Both fields are private with no accessors, so only reflection can fill or read them.
     */
    private String logist;//物流机构
    private String packages;//货运单号
}
