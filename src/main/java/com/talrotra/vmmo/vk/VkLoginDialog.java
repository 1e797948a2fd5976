package com.talrotra.vmmo.vk;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talrotra.tanks.R;
import com.talrotra.vmmo.MainActivity;
import com.vk.sdk.VKSdk;

/**
 * Offers VK sign-in on the game screen; the result comes back to the activity's onActivityResult.
 */
public class VkLoginDialog extends AlertDialog {

	public VkLoginDialog(final MainActivity activity) {
		super(activity);
		setMessage(activity.getString(R.string.vk_login_text));
		setButton(BUTTON_POSITIVE, activity.getString(R.string.button_enter_vk), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The scopes go as one comma-separated string. Sign-in is started for a result on
				// this activity, so the token comes back there.
				VKSdk.login(activity, "notify,wall,groups");
			}
		});
	}
}
