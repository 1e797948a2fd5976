/*
 * Feeds a list of VK users to a list view, one row per user showing an avatar, the full name, and
 * either an arrow or a check mark. getView reuses recycled rows through a ViewHolder kept as the
 * row's tag. On every call it starts an AvatarLoader for the user's photo_200 URL. Subclasses
 * override isSelected to choose between arrow and check; here it is always false, so every row
 * shows the arrow.
 */
package com.talrotra.vmmo.vkfriends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotra.tanks.R;
import com.vk.sdk.api.model.VKApiUserFull;

import java.util.List;

public class FriendListAdapter
	extends BaseAdapter
{
	
	private List<VKApiUserFull> friends;
	private LayoutInflater inflater;
	
	public FriendListAdapter(Context context, List<VKApiUserFull> friends) {
		this.friends = friends;
		this.inflater = LayoutInflater.from(context);
	}
	
	protected boolean isSelected(VKApiUserFull friend) {
		return false;
	}
	
	@Override
	public int getCount() {
		return friends.size();
	}
	
	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change if the list contents shift.
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the row's root layout parameters are not applied
			// against the list.
			convertView = inflater.inflate(R.layout.item_vk_friend, null);
			
			holder = new ViewHolder();
			
			holder.avatar = (ImageView) convertView.findViewById(R.id.vk_friend_avatar);
			holder.username = (TextView) convertView.findViewById(R.id.vk_friend_username);
			holder.arrow = (ImageView) convertView.findViewById(R.id.vk_friend_arrow);
			holder.check = (ImageView) convertView.findViewById(R.id.vk_friend_check);
			
			convertView.setTag(holder);
		}
		else {
			// A recycled row already carries its holder, so the findViewById lookups run only once
			// per row view.
			holder = (ViewHolder) convertView.getTag();
		}
		
		VKApiUserFull friend = friends.get(position);
		
		// A new download starts on every bind, including when scrolling brings a row back into
		// view.
		AvatarLoader avatarLoader = new AvatarLoader(holder.avatar);
		avatarLoader.execute(friend.photo_200);
		
		holder.username.setText(friend.first_name + " " + friend.last_name);
		
		// Both branches set both views, because a recycled row may still show the state of another
		// user.
		if (isSelected(friend)) {
			holder.arrow.setVisibility(View.GONE);
			holder.check.setVisibility(View.VISIBLE);
		}
		else {
			holder.arrow.setVisibility(View.VISIBLE);
			holder.check.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView avatar;
		TextView username;
		ImageView arrow;
		ImageView check;
	}
	
}
