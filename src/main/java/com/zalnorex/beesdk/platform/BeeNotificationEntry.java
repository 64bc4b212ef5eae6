/*
 * Carries a type code, a string and an int through an Android Parcel, so an entry can travel
 * wherever Android accepts Parcelable values. It is written by writeToParcel and rebuilt through
 * CREATOR.
 */
package com.zalnorex.beesdk.platform;

import android.os.Parcel;
import android.os.Parcelable;

public class BeeNotificationEntry implements Parcelable {
  private int type;
  private String paramStr;
  private int paramInt;

  public BeeNotificationEntry() {
  }

  /**
   * Reads the fields in the order writeToParcel writes them: int, string, int. Changing one order
   * without the other shifts every value into the wrong field.
   */
  private BeeNotificationEntry(Parcel p) {
      type = p.readInt();
      paramStr = p.readString();
      paramInt = p.readInt();
  }

  public int getType() {
      return type;
  }

  public void setType(int type) {
      this.type = type;
  }

  public String getParamStr() {
      return paramStr;
  }

  public void setParamStr(String paramStr) {
      this.paramStr = paramStr;
  }

  public int getParamInt() {
      return paramInt;
  }

  public void setParamInt(int paramInt) {
      this.paramInt = paramInt;
  }

  public int describeContents() {
      return 0;
  }

  /**
   * Android looks up this static CREATOR field to rebuild instances; newArray returns an array
   * whose slots are all null.
   */
  public static final Creator<BeeNotificationEntry> CREATOR = new Creator<BeeNotificationEntry>() {
      public BeeNotificationEntry createFromParcel(Parcel p) {
          return new BeeNotificationEntry(p);
      }

      public BeeNotificationEntry[] newArray(int size) {
          return new BeeNotificationEntry[size];
      }
  };

  public void writeToParcel(Parcel p, int flags) {
      p.writeInt(type);
      p.writeString(paramStr);
      p.writeInt(paramInt);
  }
}
