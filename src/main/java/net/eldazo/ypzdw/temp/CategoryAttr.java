/*
 * Holds one attribute group whose value list holds Attr entries. Attr is a non-static inner class,
 * so creating one needs a CategoryAttr instance.
 */
package net.eldazo.ypzdw.temp;

import java.util.ArrayList;

/**
 * 商品品类属性Bean实体
 *
 */
public class CategoryAttr {

    public class Attr {
        public String attrid;
        public String attrname;
        public boolean isSelect;
    }

    public String id;
    public String name;
    public String attrName;
    public ArrayList<Attr> value;

}
