package net.eldazo.ypzdw.temp;

/**
 * 错误报告数据Bean封装类
 *
 */
public class ErrorLog {

    // 发生错误时手机应用程序版本号
    public String appversion;

    // 发生错误时手机系统版本号
    public String sysversion;

    // 发生错误时手机品牌
    public String brands;

    // 发生错误时手机型号
    public String model;

    // 错误信息
    public String content;

    // 发生错误时的时间
    public String time;
}
