/*
 * Process-wide singleton that holds the chosen coupons. It keeps one coupon per saler id in a map,
 * plus a list of platform coupons, each stamped with a saler id. The platform coupon value read by
 * getPlatformCoupon lives in preferences, not in memory, with -1 as both the default and the reset
 * value. Getters return the live map and list, so caller edits change this shared state directly.
 */
package net.eldazo.ypzdw.tool.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.ypzdw.Constant;
import net.eldazo.ypzdw.temp.Coupon;

public class CouponUtil implements Serializable {

    public static CouponUtil getInstance() {
        return CouponUtilHolder.INSTANCE;
    }

    /**
     * The holder class is initialized by the JVM on first access, so the instance is created
     * lazily and only once, even across threads.
     */
    private static class CouponUtilHolder {
        static final CouponUtil INSTANCE = new CouponUtil();
    }

    /**
     * Deserialization returns the existing singleton instead of a second copy.
     */
    private Object readResolve() {
        return getInstance();
    }

    private Map<Integer, Coupon> couponMap = new HashMap<Integer, Coupon>();
    private ArrayList<Coupon> choosedPlatformCoupon = new ArrayList<Coupon>();

    private CouponUtil() {
    }

    /**
     * Stamps the saler id onto the coupon and replaces any coupon already stored for that saler.
     */
    public void addChoosedCoupon(int salerId, Coupon coupon) {
        coupon.saler_id = salerId;
        couponMap.put(salerId, coupon);
    }

    public void removeChoosedCoupon(int salerId) {
        if (couponMap.containsKey(salerId)) {
            couponMap.remove(salerId);
        }
    }

    /**
     * Returns null when no coupon was chosen for this saler.
     */
    public Coupon getChoosedCoupon(int salerId) {
        return couponMap.containsKey(salerId) ? couponMap.get(salerId) : null;
    }

    public Map<Integer, Coupon> getAllChoosedCoupon() {
        return couponMap;
    }

    /**
     * Empties both in-memory collections but leaves the platform coupon preference untouched.
     */
    public void clear() {
        couponMap.clear();
        choosedPlatformCoupon.clear();
    }

    public void resetPlatformCoupon() {
        PreferenceUtil.commitInt(getPlatformCouponKey(), -1);
    }

    public int getPlatformCoupon() {
        return PreferenceUtil.getInt(getPlatformCouponKey(), -1);
    }

    private String getChoosedCouponKey(int salerId) {
        return Constant.CHOOSED_COUPON_KEY + "_" + salerId;
    }

    private String getPlatformCouponKey() {
        return Constant.PLATFORM_COUPON_KEY;
    }

    /**
     * Keeps at most one platform coupon per saler id by first dropping the existing entry with the
     * same saler_id. The removal happens after the loop, which avoids changing the list while
     * iterating it. A null coupon is ignored.
     */
    public void addChoosedPlatformCoupon(int salerId, Coupon coupon) {
        if (coupon != null) {
            Coupon removeCoupon = null;
            for (Coupon c : choosedPlatformCoupon) {
                if (c.saler_id == salerId) {
                    removeCoupon = c; // 平台优惠券是否已有
                    break;
                }
            }

            if (removeCoupon != null) {
                choosedPlatformCoupon.remove(removeCoupon);
            }

            coupon.saler_id = salerId;
            choosedPlatformCoupon.add(coupon);
        }
    }

    /**
     * Matches by the id field, not by object identity, and removes only the first match. It does
     * nothing for a null coupon or when no entry matches.
     */
    public void removeChoosedPlatformCoupon(Coupon coupon) {
        if (coupon != null) {
            Coupon removeCoupon = null;
            for (Coupon c : choosedPlatformCoupon) {
                if (c.id == coupon.id) {
                    removeCoupon = c; // 平台优惠券是否已有
                    break;
                }
            }

            if (removeCoupon != null) {
                choosedPlatformCoupon.remove(removeCoupon);
            }
        }
    }

    public void clearChoosedPlatformCoupon() {
        choosedPlatformCoupon.clear();
    }

    public ArrayList<Coupon> getChoosedPlatformCouponList() {
        return choosedPlatformCoupon;
    }
}
