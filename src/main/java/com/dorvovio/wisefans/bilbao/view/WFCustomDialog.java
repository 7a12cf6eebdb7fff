package com.dorvovio.wisefans.bilbao.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's dialogs.
 */
public class WFCustomDialog {

	/** Told when the user presses a dialog's button. */
	public interface WFDialogListener {
		void onButtonClick();
	}

	/**
	 * Shows a message with a confirm and a cancel button. cancelable says whether Back also
	 * closes it; either listener may be null.
	 */
	public static void showConfirmDialog(Context context, String message, String title, boolean cancelable,
			final WFDialogListener confirmListener, final WFDialogListener cancelListener) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (confirmListener != null) {
							confirmListener.onButtonClick();
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (cancelListener != null) {
							cancelListener.onButtonClick();
						}
					}
				})
				.create();
		dialog.show();
	}
}
