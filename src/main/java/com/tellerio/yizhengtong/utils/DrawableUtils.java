/*
 * Puts a drawable on the left of a button with explicit bounds, clearing any top, right and bottom
 * compound drawables.
 */
package com.tellerio.yizhengtong.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Button;

public class DrawableUtils {
	
	public static void setDrawable(Context context,Button button,int DrawableId,int left,int top,int right,int bottom){
		
		Drawable idCardIcon = context.getResources().getDrawable(DrawableId);
		// setCompoundDrawables uses these bounds as given; e.g. 0, 0, 40, 40 draws a 40-pixel
		// square.
		idCardIcon.setBounds(left, top, right, bottom);		
		button.setCompoundDrawables(idCardIcon, null, null, null);
	}
}
