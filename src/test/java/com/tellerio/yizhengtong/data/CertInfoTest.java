/*
 * Writes a CertInfo holding three distinct strings into a Parcel and reads it back through
 * CREATOR. It checks that each value returns through the same getter, so a swapped write or read
 * order between the fields fails the test.
 */
package com.tellerio.yizhengtong.data;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertInfoTest {

	@Test
	public void parcelRoundTripKeepsEachFieldInItsPlace() {
		CertInfo info = new CertInfo();
		info.setCaName("SM2 CA");
		info.setSSN("330100199001011234");
		info.setTime("2020-01-01 08:00:00");
		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		// The read has to start at position 0, because writing left the position past the data.
		parcel.setDataPosition(0);
		CertInfo back = CertInfo.CREATOR.createFromParcel(parcel);
		assertEquals(List.of("SM2 CA", "330100199001011234", "2020-01-01 08:00:00"),
				List.of(back.getCaName(), back.getSSN(), back.getTime()));
	}
}
