/*
 * Serializable user record; isCheck starts as false, and no field is transient.
 */
package net.eldazo.ypzdw.temp;

import java.io.Serializable;

/**
 * 用戶信息封装Bean
 *
 */
public class User implements Serializable {
    public boolean isCheck = false;

    public String username;
    public String phone;
    public String password;
    public int type;

}
