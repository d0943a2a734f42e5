/*
 * Holds one coupon as plain public fields and can move between Android components either as a
 * Parcelable or through Java serialization. writeToParcel flattens the fields in a fixed order,
 * and the private Parcel constructor, reached through CREATOR, reads them back in that same order.
 * The no-argument constructor leaves every field at its Java default except saler_id, which starts
 * at -1.
 */
package net.eldazo.ypzdw.temp;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 优惠券Bean实体类
 *
 */
public class Coupon implements Parcelable, Serializable {
    /* 优惠券金额*/
    public float amount;
    /* 表主键*/
    public int id;
    /* 供应商id*/
    public int vendor_id;
    /* 是否已过期*/
    public int is_date_expired;
    /* 是否是领取到的优惠券*/
    public int is_gotten;
    /* 订单金额是否大于最小使用金额*/
    public int is_usable;
    /* 是否已使用*/
    public int is_used;
    /* 最小使用金额*/
    public int minimal_order_amount;
    /* 优惠券活动类型*/
    public int type;
    /* 结束时间*/
    public int valid_end_date;
    /* 开始时间*/
    public int valid_start_date;
    /* 供应商id*/
    public int vendorId;
    /* 供应商名称*/
    public String vendor_name;
    /* 优惠券券码*/
    public String code;
    /* 优惠券说明*/
    public String useDes;
    /* 分页数据页数*/
    public int page_count;
    /* 供应商Id 非空为选择 -1为未选择*/
    public int saler_id = -1;

    public Coupon() {
    }

    /**
     * Android looks up this static field by name to rebuild Coupon objects, including the elements
     * UseCouponModel reads from its parcel. newArray only allocates an empty array of the given
     * size.
     */
    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    /**
     * Must read exactly the types, in exactly the order, that writeToParcel writes; a mismatch
     * shifts every later read onto the wrong value. saler_id is overwritten here, so a parceled
     * coupon keeps the sender's value instead of the -1 default.
     */
    private Coupon(Parcel in) {
        amount = in.readFloat();
        id = in.readInt();
        vendor_id = in.readInt();
        is_date_expired = in.readInt();
        is_gotten = in.readInt();
        is_usable = in.readInt();
        is_used = in.readInt();
        minimal_order_amount = in.readInt();
        type = in.readInt();
        valid_end_date = in.readInt();
        valid_start_date = in.readInt();
        vendorId = in.readInt();
        vendor_name = in.readString();
        code = in.readString();
        page_count = in.readInt();
        saler_id = in.readInt();
        // useDes is the last value in the parcel, after saler_id, not in its declared position
        // among the fields.
        useDes = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(amount);
        dest.writeInt(id);
        dest.writeInt(vendor_id);
        dest.writeInt(is_date_expired);
        dest.writeInt(is_gotten);
        dest.writeInt(is_usable);
        dest.writeInt(is_used);
        dest.writeInt(minimal_order_amount);
        dest.writeInt(type);
        dest.writeInt(valid_end_date);
        dest.writeInt(valid_start_date);
        dest.writeInt(vendorId);
        dest.writeString(vendor_name);
        dest.writeString(code);
        dest.writeInt(page_count);
        dest.writeInt(saler_id);
        dest.writeString(useDes);
    }
}
