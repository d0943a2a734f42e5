/*
 * Holds one qualification record with text, template and picture fields, a typeid, long times and
 * a status.
 */
package net.eldazo.ypzdw.temp;

/**
 * 商品资质
 *
 */
public class Qualify {
    public long aid = 0;
    public String name;
    public String example;
    public String template;
    public String picPath;
    public int typeid;
    public long starttime;
    public long endtime;
    public String note;
    public String pic;
    public int status;//审核状态

}
