/*
 * Adds selection to the friend list by keeping a set of selected user ids; rows whose user id is
 * in the set show the check instead of the arrow.
 */
package com.talrotra.vmmo.vkfriends;

import android.content.Context;

import com.vk.sdk.api.model.VKApiUserFull;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectableFriendAdapter
	extends FriendListAdapter
{
	
	private Set<Integer> selectedIds;
	
	public SelectableFriendAdapter(Context context, List<VKApiUserFull> friends) {
		super(context, friends);
		selectedIds = new HashSet<Integer>();
	}
	
	@Override
	protected boolean isSelected(VKApiUserFull friend) {
		return selectedIds.contains(friend.id);
	}
	
	/**
	 * Selecting the same user twice changes nothing; notifyDataSetChanged rebinds the rows so the
	 * check appears.
	 */
	public void select(VKApiUserFull friend) {
		selectedIds.add(friend.id);
		notifyDataSetChanged();
	}
	
}
