/*
 * Checks the education card read over NFC, using a shadow IsoDep that answers every transceive
 * with one fixed record. CARD is a run of tag-length-value fields: a four-hex-digit tag, a
 * one-byte length, then the value in hex. The name is encoded in GBK and the other text fields in
 * ASCII, each padded with two zero bytes. The first test checks that the manifest routes
 * ACTION_TECH_DISCOVERED to EDCardNFC, and that launching it with a mock ISO-DEP tag shows TEXT in
 * a dialog with an empty title. The second test runs ParseMsg directly on CARD.
 */
package com.tellerio.yizhengtong.setting;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.utils.ParseMsg;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowIsoDep;

/** The education card read over NFC, and ParseMsg on its record. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EDCardNFCTest.CardIsoDep.class)
public class EDCardNFCTest {
	/**
	 * Each field is tag, length byte and value, so field("3F08", "01") gives "3F080101".
	 */
	private static final String CARD = field("3FB7", hex("张三", "GBK") + "0000")
			+ field("3F04", hex("ZHANG SAN", "US-ASCII") + "0000") + field("3FB5", "01")
			+ field("3FB6", hex("110101199003071233", "US-ASCII") + "0000") + field("3F05", "20230001") + field("3F06", "8600123456")
			+ field("3F07", "19900307") + field("3F08", "01") + field("3F09", "01") + field("3F10", "110101")
			+ field("3F11", "0156") + field("3F12", "00") + field("3F13", "01");
	private static final String TEXT = "姓名:张三\n拼音：ZHANG SAN\n证件类型：01\n身份证号码：110101199003071233"
			+ "\n学籍号：20230001\n教育卡号：8600123456\n出生日期：19900307\n性别码：01\n民族码：01\n籍贯码：110101"
			+ "\n国别码：0156\n港澳台侨外码：00\n户口性质：：01";

	/** The card: every command is answered with its record. */
	@Implements(IsoDep.class)
	public static class CardIsoDep extends ShadowIsoDep {
		@Override
		@Implementation
		protected byte[] transceive(byte[] command) {
			// Because the leading tag byte 3F has its top bit clear, BigInteger adds no sign byte
			// and drops no leading zero.
			return new BigInteger(CARD, 16).toByteArray();
		}
	}

	@Test
	public void cardTagIsRoutedHereAndItsFieldsAreShown() {
		Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
		// Exactly one activity in the app's own package must handle the intent.
		assertEquals(1, found.size());
		assertEquals(EDCardNFC.class.getName(), found.get(0).activityInfo.name);

		// The mock tag carries a single ISO-DEP technology with an empty extras bundle; the id
		// bytes are arbitrary.
		Tag tag = Tag.createMockTag(new byte[] { 1, 2, 3, 4 }, new int[] { TagTechnology.ISO_DEP },
				new Bundle[] { new Bundle() }, 0);
		Robolectric.buildActivity(EDCardNFC.class, intent.putExtra(NfcAdapter.EXTRA_TAG, tag)).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(TEXT, ((TextView) dialog.findViewById(R.id.agreement_message)).getText().toString());
		assertEquals("", ((TextView) dialog.findViewById(R.id.agreement_title)).getText().toString());
	}

	@Test
	public void parsesEachFieldFromItsTagToTheNextAndTheNameAsGbk() {
		assertEquals(TEXT, ParseMsg.parseCardMsg(CARD));
		assertEquals("张三", ParseMsg.hexToStringGBK("D5C5C8FD"));
	}

	private static String field(String tag, String value) {
		// The length is the value's byte count as two hex digits, so the ten hex characters of
		// 8600123456 give 05.
		return tag + String.format("%02X", value.length() / 2) + value;
	}

	private static String hex(String text, String charset) {
		// Signum 1 keeps the bytes unsigned, and %X would drop a leading zero nibble, which none
		// of the encoded texts start with.
		return String.format("%X", new BigInteger(1, text.getBytes(Charset.forName(charset))));
	}
}
