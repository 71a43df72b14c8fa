/*
 * Reuses ChatDetailRequest's chat path and reply parsing, but sends DELETE to a member path under
 * it.
 */
package com.ralvevan.android.hzb.request;

import com.c.a.e.b.c_2;
import com.ralvevan.android.hzb.entity.Chat;

/**
 * Removes a member from a chat; answers, like ChatDetailRequest, the chat with its remaining
 * members.
 */
public class RemoveChatMemberRequest extends ChatDetailRequest {

	private final long userId;

	public RemoveChatMemberRequest(long chatId, long userId, SimpleCallback<Chat> callback) {
		super(chatId, callback);
		this.userId = userId;
	}

	@Override
	protected c_2.a_2 getMethod() {
		return c_2.a_2.DELETE;
	}

	@Override
	protected String getPath() {
		// The member's id is appended to the parent's chat path: userId 7 gives that path followed
		// by /members/7.
		return super.getPath() + "/members/" + userId;
	}
}
