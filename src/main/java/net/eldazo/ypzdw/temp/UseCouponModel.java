/*
 * Groups one supplier id with two coupon lists and passes them between Android components as a
 * Parcelable. writeToParcel writes salerid and then the two lists, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package net.eldazo.ypzdw.temp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 用优惠券实体类
 *
 */
public class UseCouponModel implements Parcelable {

    int salerid;//供应商id
    ArrayList<Coupon> useableCoupons;//可用的优惠券
    ArrayList<Coupon> unUseableCoupons;//不可用优惠券

    public int getSalerid() {
        return salerid;
    }

    public void setSalerid(int salerid) {
        this.salerid = salerid;
    }

    public ArrayList<Coupon> getUseableCoupons() {
        return useableCoupons;
    }

    public void setUseableCoupons(ArrayList<Coupon> useableCoupons) {
        this.useableCoupons = useableCoupons;
    }

    public ArrayList<Coupon> getUnUseableCoupons() {
        return unUseableCoupons;
    }

    public void setUnUseableCoupons(ArrayList<Coupon> unUseableCoupons) {
        this.unUseableCoupons = unUseableCoupons;
    }

    public static final Parcelable.Creator<UseCouponModel> CREATOR = new Parcelable.Creator<UseCouponModel>() {
        public UseCouponModel createFromParcel(Parcel source) {
            return new UseCouponModel(source);
        }

        public UseCouponModel[] newArray(int size) {
            return new UseCouponModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(salerid);
        // writeList writes each Coupon as a Parcelable value tagged with its class, so rebuilding
        // the lists relies on Coupon's own CREATOR. A null list is written as a marker and comes
        // back as null.
        dest.writeList(useableCoupons);
        dest.writeList(unUseableCoupons);
    }


    /**
     * Leaves both lists null until their setters are called.
     */
    public UseCouponModel() {
    }

    private UseCouponModel(Parcel in) {
        salerid = in.readInt();
        // Coupon's class loader is passed so the parcel can resolve the Coupon class when it
        // recreates the elements. These two reads must stay in the order the lists were written.
        useableCoupons = in.readArrayList(Coupon.class.getClassLoader());
        unUseableCoupons = in.readArrayList(Coupon.class.getClassLoader());
    }
}
