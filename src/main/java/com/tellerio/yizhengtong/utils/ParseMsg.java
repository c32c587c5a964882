/*
 * Turns an uppercase hex dump of card data into labelled text lines. parseCardMsg cuts the hex
 * into fields. Each field runs from one four-character marker to the first occurrence of the next
 * marker, and the first six characters of each slice (the marker and the two characters after it)
 * are dropped. The name_zn, name and idNub fields stop at the first "0000" and pass through
 * hexToStringGBK; the other fields are appended as raw hex. Every marker must be present in the
 * order used, because a missing one makes indexOf return -1 and substring throw.
 */
package com.tellerio.yizhengtong.utils;

import android.util.Log;

/**
 * 解析身份证信息
 */
public class ParseMsg {

    /**
     * 解析身份证信息返回成string
     */
    public static String parseCardMsg(String msg){
        StringBuffer stringBuffer = new StringBuffer("");

        // The decoded part lies after the six-character prefix and before the first "0000". If the
        // slice holds no "0000", the call becomes substring(6, -1) and throws
        // StringIndexOutOfBoundsException.
        String name_zn = msg.substring(msg.indexOf("3FB7"), msg.indexOf("3F04"));
        Log.d("AppDebug", "name_zn-->" + name_zn + "  " +hexToStringGBK(name_zn.substring(6,name_zn.indexOf("0000"))));
        stringBuffer = stringBuffer.append("姓名:"+hexToStringGBK(name_zn.substring(6,name_zn.indexOf("0000"))));

        String name = msg.substring(msg.indexOf("3F04"),msg.indexOf("3FB5"));
        Log.d("AppDebug", "name-->" + name + "  " +hexToStringGBK(name.substring(6,name.indexOf("0000"))));
        stringBuffer = stringBuffer.append("\n拼音："+hexToStringGBK((name.substring(6,name.indexOf("0000")))));

        // The log decodes the type field, but it is appended as raw hex. It keeps every character
        // up to the next marker rather than stopping at "0000".
        String type = msg.substring(msg.indexOf("3FB5"),msg.indexOf("3FB6"));
        Log.d("AppDebug", "type-->" + type + "  " +hexToStringGBK((type.substring(6,type.length()))));
        stringBuffer = stringBuffer.append("\n证件类型："+type.substring(6,type.length()));

        String idNub = msg.substring(msg.indexOf("3FB6"),msg.indexOf("3F05"));
        Log.d("AppDebug", "idNub" + idNub + "  " +hexToStringGBK((idNub.substring(6,idNub.indexOf("0000")))));
        // Up to the first "0000", decoded from GBK as the log shows it.
        stringBuffer = stringBuffer.append("\n身份证号码："+hexToStringGBK(idNub.substring(6,idNub.indexOf("0000"))));

        // From here on, every field is copied as raw hex, with no GBK decoding and no trimming at
        // "0000".
        String gradeNub = msg.substring(msg.indexOf("3F05"),msg.indexOf("3F06"));
        Log.d("AppDebug", "gradeNub-->" + gradeNub);
        stringBuffer = stringBuffer.append("\n学籍号："+gradeNub.substring(6,gradeNub.length()));

        String cardNub = msg.substring(msg.indexOf("3F06"),msg.indexOf("3F07"));
        Log.d("AppDebug", "cardNub-->" + cardNub);
        stringBuffer = stringBuffer.append("\n教育卡号："+cardNub.substring(6,cardNub.length()));

        String birthday = msg.substring(msg.indexOf("3F07"),msg.indexOf("3F08"));
        Log.d("AppDebug", "birthday-->" + birthday);
        stringBuffer = stringBuffer.append("\n出生日期："+ birthday.substring(6,birthday.length()));

        String sex = msg.substring(msg.indexOf("3F08"),msg.indexOf("3F09"));
        Log.d("AppDebug", "sex-->" + sex);
        stringBuffer = stringBuffer.append("\n性别码："+sex.substring(6,sex.length()));

        String mingzu = msg.substring(msg.indexOf("3F09"),msg.indexOf("3F10"));
        Log.d("AppDebug", "mingzu-->" + mingzu);
        stringBuffer = stringBuffer.append("\n民族码："+mingzu.substring(6,mingzu.length()));

        String loac = msg.substring(msg.indexOf("3F10"),msg.indexOf("3F11"));
        Log.d("AppDebug", "loac-->" + loac);
        stringBuffer = stringBuffer.append("\n籍贯码："+loac.substring(6,loac.length()));

        String country = msg.substring(msg.indexOf("3F11"),msg.indexOf("3F12"));
        Log.d("AppDebug", "party-->" + country);
        stringBuffer = stringBuffer.append("\n国别码："+country.substring(6,country.length()));

        String outer = msg.substring(msg.indexOf("3F12"),msg.indexOf("3F13"));
        Log.d("AppDebug", "hongkong-->" + outer);
        stringBuffer = stringBuffer.append("\n港澳台侨外码："+outer.substring(6,outer.length()));

        // The last field has no closing marker, so it runs to the end of msg.
        String census = msg.substring(msg.indexOf("3F13"),msg.length());
        Log.d("AppDebug", "户口-->" + census);
        stringBuffer = stringBuffer.append("\n户口性质：：" + census.substring(6,census.length()));



        return stringBuffer.toString();
    }

    /**
     * Odd-length input gets a trailing '0' nibble, so "ABC" becomes the bytes 0xAB, 0xC0. Any pair
     * that is not valid hex, or a failed GBK decode, makes the method return an empty string.
     */
    public static String hexToStringGBK(String hexString) {
        if (hexString.length() % 2 == 1) {
            hexString = hexString + '0';// 若要转换的16进制码长度为奇数在末尾加0
        }
        int length = hexString.length() / 2;
        byte[] baKeyword = new byte[length];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                baKeyword[i] = (byte) (0xff & Integer.parseInt(
                        hexString.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        try {
            hexString = new String(baKeyword, "GBK");// 这里可以选择编码，可以产生相应编码的字符串，
        } catch (Exception e1) {
            e1.printStackTrace();
            return "";
        }
        return hexString;
    }
    /**
     * byte 2 hex
     */
    public static String byte2hex(byte[] b, int len) {
        String hs = "";
        String tmp = "";

        for (int n = 0; n < len; n++) {
            tmp = (Integer.toHexString(b[n] & 0xFF));
            if (tmp.length() == 1) {
                hs = hs + "0" + tmp;
            } else {
                hs = hs + tmp;
            }
        }

        return hs.toUpperCase();
    }

}
