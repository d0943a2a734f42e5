/*
 * Serializable address split into province, city, district, street and other strings.
 */
package net.eldazo.ypzdw.temp;

import java.io.Serializable;

/**
 * 用戶结构地址Bean
 *
 */
public class Temp implements Serializable {
    public String province;
    public String city;
    public String district;
    public String street;
    public String other;

}
