/*
 * Builds an alert dialog whose positive button opens the VK invite list for a given group. The
 * same launch is exposed as a static helper that other screens call directly.
 */
package com.talrotra.vmmo.vk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.talrotra.tanks.R;

/**
 * Offers to invite VK friends to the group; the button opens the friend list for it.
 */
public class InviteVkDialog extends AlertDialog {

	public InviteVkDialog(final Activity activity, final String groupId) {
		super(activity);
		setMessage(activity.getString(R.string.vk_invite_text));
		setButton(BUTTON_POSITIVE, activity.getString(R.string.button_invite), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The captured groupId is passed through unchanged, so a null id leads
				// InviteVkActivity to send an app invite instead.
				openInvite(activity, groupId);
			}
		});
	}

	public static void openInvite(Activity activity, String groupId) {
		Intent intent = new Intent(activity, InviteVkActivity.class);
		intent.putExtra(InviteVkActivity.EXTRA_GROUP_ID, groupId);
		activity.startActivity(intent);
	}
}
