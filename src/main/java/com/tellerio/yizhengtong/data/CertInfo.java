/*
 * Carries a certificate's CA name, SSN and time as strings, and is Parcelable so it can pass
 * between Android components. writeToParcel and createFromParcel handle the fields in the same
 * order.
 */
package com.tellerio.yizhengtong.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CertInfo implements Parcelable {
	private String caName;
	private String SSN;
	private String time;
	public String getCaName() {
		return caName;
	}
	public void setCaName(String caName) {
		this.caName = caName;
	}
	public String getSSN() {
		return SSN;
	}
	public void setSSN(String sSN) {
		SSN = sSN;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Reads caName, SSN and time in the order writeToParcel writes them; changing one order
	 * without the other swaps the fields.
	 */
	public static final Parcelable.Creator<CertInfo> CREATOR = new Creator<CertInfo>() {

		@Override
		public CertInfo createFromParcel(Parcel source) {
			CertInfo certInfo = new CertInfo();

			certInfo.setCaName(source.readString());
			certInfo.setSSN(source.readString());
			certInfo.setTime(source.readString());

			return certInfo;
		}

		@Override
		public CertInfo[] newArray(int size) {
			return new  CertInfo[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.caName);
		dest.writeString(this.SSN);
		dest.writeString(this.time);
	}
}
