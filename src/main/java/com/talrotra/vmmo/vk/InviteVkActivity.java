/*
 * Loads the signed-in user's VK friends, with their photo_200 field, into a selectable list. A tap
 * then sends one VK request for that friend and marks the friend in the adapter when VK answers
 * with success. The adapter field is set only inside the friends.get callback. The group id extra
 * written by the caller picks between a group invite and an app invite.
 */
package com.talrotra.vmmo.vk;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.talrotra.vmmo.vkfriends.SelectableFriendAdapter;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

/**
 * Lists the VK friends; a tap invites that friend to the group given in the intent, or to the
 * game when there is none, and checks the friend once VK has answered.
 */
public class InviteVkActivity extends ListActivity {

	/**
	 * Intent extra key for the group id. InviteVkDialog.openInvite writes it, and a missing value
	 * switches taps to an app invite.
	 */
	static final String EXTRA_GROUP_ID = "group_id";

	private SelectableFriendAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request runs asynchronously, so the list stays empty until onComplete sets the
		// adapter.
		VKApi.friends().get(VKParameters.from("fields", "photo_200")).executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {
				// The cast relies on friends.get with fields returning a list of full user models
				// as its parsed model.
				adapter = new SelectableFriendAdapter(InviteVkActivity.this, (VKList<VKApiUserFull>) response.parsedModel);
				setListAdapter(adapter);
			}

			@Override
			public void onError(VKError error) {
				// On failure only the error code is logged and no adapter is set, so the list
				// remains empty.
				Log.d("InviteVkActivity.onError", "friends.get error=" + error.errorCode);
			}
		});
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// The friend is final so the callback below can mark that same object once VK answers.
		final VKApiUserFull friend = (VKApiUserFull) adapter.getItem(position);
		final String groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
		// A null extra selects apps.sendRequest with type invite. Any non-null id selects
		// groups.invite for that group.
		final VKRequest request = groupId != null
				? new VKRequest("groups.invite", VKParameters.from("group_id", groupId, "user_id", friend.id))
				: new VKRequest("apps.sendRequest", VKParameters.from("user_id", friend.id, "type", "invite"));
		request.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {
				// Only a successful answer marks the friend. The onError path below logs the code
				// and leaves the row as it was.
				adapter.select(friend);
			}

			@Override
			public void onError(VKError error) {
				Log.d("InviteVkActivity.onError", "invite error=" + error.errorCode);
			}
		});
	}
}
