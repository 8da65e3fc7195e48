/*
 * Category record that can travel between Android components as a Parcel. writeToParcel writes it
 * field by field, and the Parcel constructor reads the fields back in the same order.
 */
package ir.eltevan.app.chidane.service;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemAllCategories implements Parcelable {
	public String name;
	public String number;
	public boolean is_deactive;
	public boolean has_child;
	public int Sort;
	public boolean forbid;
	public boolean has_filter;
	public int order_type;
	public String description;
	public int parent_id;
	public String pic_link;
	public int id;
	public int lang_id;
	public int type;

	public ItemAllCategories() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Reordering or adding a field on
	 * one side only shifts every later read.
	 */
	protected ItemAllCategories(Parcel in) {
		name = in.readString();
		number = in.readString();
		// Booleans travel as one byte each, and any non-zero byte reads as true.
		is_deactive = in.readByte() != 0;
		has_child = in.readByte() != 0;
		Sort = in.readInt();
		forbid = in.readByte() != 0;
		has_filter = in.readByte() != 0;
		order_type = in.readInt();
		description = in.readString();
		parent_id = in.readInt();
		pic_link = in.readString();
		id = in.readInt();
		lang_id = in.readInt();
		type = in.readInt();
	}

	/**
	 * Parcelable requires this field, and Android uses CREATOR to rebuild single instances and
	 * arrays.
	 */
	public static final Creator<ItemAllCategories> CREATOR = new Creator<ItemAllCategories>() {
		@Override
		public ItemAllCategories createFromParcel(Parcel in) {
			return new ItemAllCategories(in);
		}

		@Override
		public ItemAllCategories[] newArray(int size) {
			return new ItemAllCategories[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero means there are no special contents such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(name);
		parcel.writeString(number);
		parcel.writeByte((byte) (is_deactive ? 1 : 0));
		parcel.writeByte((byte) (has_child ? 1 : 0));
		parcel.writeInt(Sort);
		parcel.writeByte((byte) (forbid ? 1 : 0));
		parcel.writeByte((byte) (has_filter ? 1 : 0));
		parcel.writeInt(order_type);
		parcel.writeString(description);
		parcel.writeInt(parent_id);
		parcel.writeString(pic_link);
		parcel.writeInt(id);
		parcel.writeInt(lang_id);
		parcel.writeInt(type);
	}


}
