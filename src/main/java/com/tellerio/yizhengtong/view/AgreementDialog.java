/*
 * Builds a dialog in the CustomDialog style from R.layout.agreement_dialog: Builder collects a
 * title, a message and two buttons, each with a text and an optional
 * DialogInterface.OnClickListener, and create fills the layout from them. A button with a listener
 * calls it with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; a button without one just
 * dismisses. Each create call builds a new dialog and returns it unshown.
 */
package com.tellerio.yizhengtong.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;

/**
 * 协议/提示对话框：标题、内容和两个按钮
 */
public class AgreementDialog extends Dialog {

	public AgreementDialog(Context context) {
		super(context, R.style.CustomDialog);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			// Resource ids are resolved right away with the builder's context; a later setTitle of
			// either kind overwrites the result.
			this.title = context.getString(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public AgreementDialog create() {
			// The view is inflated without a parent and becomes the dialog's whole content.
			final AgreementDialog dialog = new AgreementDialog(context);
			View view = LayoutInflater.from(context).inflate(R.layout.agreement_dialog, null);
			((TextView) view.findViewById(R.id.agreement_title)).setText(title);
			((TextView) view.findViewById(R.id.agreement_message)).setText(message);
			bind(dialog, (Button) view.findViewById(R.id.agreement_positive), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) view.findViewById(R.id.agreement_negative), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(view);
			return dialog;
		}

		private void bind(final AgreementDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener set, the dialog stays open until that listener dismisses it.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
