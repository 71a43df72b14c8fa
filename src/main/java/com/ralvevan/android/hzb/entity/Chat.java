/*
 * Represents a chat session of a single, multiple, class or public type. Sessions are built from
 * server JSON, and their name, icon, time and permissions are resolved against the current
 * account. The string-backed fields for icon, members and notification members must be set through
 * their setters so the parsed icon, members and notiMembers stay in sync; fromJSON does this.
 * Display helpers look up users through UserDao, and the last message is loaded lazily by id from
 * ChatMessageDao.
 */
package com.ralvevan.android.hzb.entity;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.c.a.c.a.b;
import com.c.a.c.a.h;
import com.c.a.c.a.i;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.database.ChatMessageDao;
import com.ralvevan.android.hzb.database.SessionDao;
import com.ralvevan.android.hzb.entity.list.IdList;
import com.ralvevan.android.hzb.image.ChatIconGenerator;
import com.ralvevan.android.hzb.image.ImageRequest;
import com.ralvevan.android.hzb.image.LocalImage;
import com.ralvevan.android.hzb.image.RemoteImage;
import com.ralvevan.android.hzb.util.JsonUtils;
import com.ralvevan.android.hzb.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@h(name = "Chat")
public class Chat extends BaseEntity {

    public static final int TYPE_SINGLE        = 1;
    public static final int TYPE_MULTIPLE      = 2;
    public static final int TYPE_CLASS         = 3;
    public static final int TYPE_PUBLIC        = 10;

    public static final Comparator<Chat> lastMessageComparator = new ChatSortDescComparator();

    @b(column = ColumnNameDef.TYPE)
    public int type;
    @b
    private String name;
    @b
    private String iconImgString;
    @b
    public String generatedIconPath;
    @b(column = ColumnNameDef.OWNER)
    public long owner;
    @b
    private String memberString;
    @b
    private String notiMemberString;
    @b(column = ColumnNameDef.CREATE_AT)
    public Calendar createAt;
    @b
    public String description;
    /**
     * Coordinates start at the Location invalid sentinels, which hasLocationPos and getDistance
     * treat as having no position.
     */
    @b
    public double latitude = Location.INVALID_LATITUDE;
    @b
    public double longitude = Location.INVALID_LONGITUDE;
    @b
    public String locationName;

    /**
     * Holds INVALID_ID when the server sent no last message; getDisplayCreateAt checks for this
     * before any lookup.
     */
    @b
    public long lastMessageId;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Single chats return the getName of the first member other than the current account that
     * UserDao knows, or "" if there is none. Multiple chats return the stored name when it has
     * non-blank text, otherwise the other members' display names joined by U+3001. Class and
     * public chats return the stored name as is, possibly null. Any other type throws
     * IllegalStateException.
     */
    public String getDisplayName() {
        String displayName = "";
        switch (this.type) {
            case TYPE_SINGLE:
                // 取第一个能找到的其他成员
                for (long memberId : this.members) {
                    if (memberId == AccountManager.getCurrentAccountId()) {
                        continue;
                    }
                    User user = UserDao.getUserById(memberId);
                    if (user != null) {
                        displayName = user.getName();
                        break;
                    }
                }
                break;
            case TYPE_MULTIPLE: {
                if ((this.getName() != null) && (this.getName().trim().length() > 0)) {
                    displayName = this.getName();
                } else {
                    List<String> names = new ArrayList<>();
                    for (long memberId : this.members) {
                        if (memberId == AccountManager.getCurrentAccountId()) {
                            continue;
                        }
                        User user = UserDao.getUserById(memberId);
                        if (user != null) {
                            names.add(user.getDisplayName());
                        }
                    }
                    // Members missing from UserDao are skipped. With members {me, 7, 8} where only
                    // 7 is known, the result is just 7's display name; with none known it is "".
                    displayName = TextUtils.join("\u3001", names);
                }
                break;
            }
            case TYPE_CLASS:
            case TYPE_PUBLIC:
                displayName = this.getName();
                break;
            default:
                throw new IllegalStateException("Bad chat type");
        }
        return displayName;
    }

    /**
     * 获取当前聊天头像
     * @return 聊天头像
     */
    @Nullable
    public ImageRequest getChatIcon() {
        // Public chats use the icon parsed from iconImgString, and single chats use the other
        // member's user icon. All remaining types use a local image at generatedIconPath. Each
        // branch returns null when its data is missing.
        ImageRequest iconImage = null;
        if (this.type == Chat.TYPE_PUBLIC) {
            iconImage = this.icon;
        } else if (this.type == Chat.TYPE_SINGLE) {
            User user = UserDao.getUserById(this.getSingleChatHim());
            if (user != null) {
                iconImage = user.icon;
            }
        } else {
            if (!TextUtils.isEmpty(this.generatedIconPath)) {
                iconImage = LocalImage.newNonStoredInstance(this.generatedIconPath);
            }
        }
        return iconImage;
    }

    public String getIconImgString() {
        return iconImgString;
    }

    public void setIconImgString(String iconImgString) {
        this.iconImgString = iconImgString;
        // The icon is parsed here so it always matches the string, while the raw string itself is
        // what getIconImgString returns.
        this.icon = RemoteImage.fromJSON(JsonUtils.stringToObject(iconImgString));
    }

    public void setMemberString(String memberString) {
        this.memberString = memberString;
        // setContent is called on the existing IdList instance rather than replacing it, so other
        // references to members see the same object.
        this.members.setContent(memberString);
    }

    public String getMemberString() {
        return memberString;
    }

    public void setNotiMemberString(String notiMemberString) {
        this.notiMemberString = notiMemberString;
        this.notiMembers.setContent(notiMemberString);
    }

    public String getNotiMemberString() {
        return notiMemberString;
    }

    /**
     * Returns the last message's time when one can be found, otherwise createAt. A lastMessageId
     * with no stored message also falls back to createAt.
     */
    public Calendar getDisplayCreateAt() {
        if (this.lastMessageId == INVALID_ID) {
            return this.createAt;
        } else {
            // lazy load for lastMessage
            getLastMessage();
            return this.lastMessage != null ? this.lastMessage.createAt : this.createAt;
        }
    }

    /**
     * A lookup runs only while the cache is null, so a message that cannot be found is looked up
     * again on every call.
     */
    public ChatMessage getLastMessage() {
        if (this.lastMessage == null) {
            this.lastMessage = ChatMessageDao.getChatMessageById(lastMessageId);
        }
        return this.lastMessage;
    }

    @i
    public ChatMessage lastMessage;
    @i
    private RemoteImage icon;

    /**
     * These id lists are derived from memberString and notiMemberString through their setters.
     * Assigning the lists directly leaves the strings out of step.
     */
    public IdList members = new IdList();
    public IdList notiMembers = new IdList();

    public static Chat fromJSON(JSONObject json) {
        Chat chat = new Chat();
        chat._id = json.optLong("_id");
        chat.name = json.optString("name");
        chat.type = json.optInt("type");
        // Goes through the setter so the icon is parsed together with the string; a missing key
        // passes "".
        chat.setIconImgString(json.optString("icon", ""));
        chat.createAt = CommonUtils.createCalendarByMillis(json.optLong("createAt", 0));
        chat.description = json.optString("description");
        chat.owner = json.optLong("owner");
        // locationPos is read as [longitude, latitude], with longitude first. If the key is absent
        // or not an array the invalid sentinels remain, and an array shorter than two gives NaN
        // for the missing coordinate.
        if (json.has("locationPos")) {
            JSONArray pos = json.optJSONArray("locationPos");
            if (pos != null) {
                chat.longitude = pos.optDouble(0);
                chat.latitude = pos.optDouble(1);
            }
        }
        chat.locationName = json.optString("locationName");
        // Single chats take their member list from singleChatMembers; every other type reads
        // members.
        if (chat.type == TYPE_SINGLE) {
            chat.setMemberString(json.optString("singleChatMembers"));
        } else {
            chat.setMemberString(json.optString("members"));
        }
        chat.setNotiMemberString(json.optString("notiMembers"));
        // When the JSON carries a lastMessage, it is parsed and cached, so getLastMessage needs no
        // database lookup. Otherwise lastMessageId becomes INVALID_ID.
        JSONObject msgObj = json.optJSONObject("lastMessage");
        if (msgObj != null) {
            chat.lastMessage = ChatMessage.fromJSON(msgObj);
            chat.lastMessageId = chat.lastMessage._id;
        } else {
            chat.lastMessageId = INVALID_ID;
        }
        // The stored session's generatedIconPath is copied first, so ChatIconGenerator receives a
        // chat that still carries the old path.
        Chat old =  SessionDao.getEntityById(Chat.class, chat._id);
        if (old != null) {
            chat.generatedIconPath = old.generatedIconPath;
        }
        chat.generatedIconPath = ChatIconGenerator.generateIcon(chat);
        return chat;
    }

    /**
     * Follows the same rule as getDisplayCreateAt but reads only the cached lastMessage and never
     * triggers a lookup.
     */
    final Calendar getSortDateTime() {
        return this.lastMessage != null ? this.lastMessage.createAt : this.createAt;
    }

    /**
     * Unions member ids, owner ids and the senders of cached last messages across all chats. The
     * Set drops duplicates, so a user in three chats appears once.
     */
    public static final Set<Long> getUserIds(List<Chat> chats) {
        Set<Long> userIds = new HashSet<>();
        for (Chat chat : chats) {
            userIds.addAll(chat.members);
            userIds.add(chat.owner);
            if (chat.lastMessage != null) {
                userIds.add(chat.lastMessage.userId);
            }
        }
        return userIds;
    }

    /**
     * 判断当前用户为群主
     * @return true是群主、false不是群主
     */
    public boolean isMeOwner() {
        return this.owner == AccountManager.getCurrentAccountId();
    }

    /**
     * 判断当前用户是不是群通知成员
     * @return true是群通知成员、false不是群通知成员
     */
    public boolean isNotifyMe() {
        return this.notiMembers != null && this.notiMembers.contains(AccountManager.getCurrentAccountId());
    }

    /**
     * The current account must be a member and the chat must not be a class chat. Public chats
     * also require ownership, while single and multiple chats allow any member.
     */
    public boolean canIAddMember() {
        return this.members != null && this.members.contains(AccountManager.getCurrentAccountId()) &&
                this.type != TYPE_CLASS &&
                (this.type != TYPE_PUBLIC || this.isMeOwner());
    }

    /**
     * Only the owner may remove members, only when the owner is listed as a member, and never in
     * class or single chats.
     */
    public boolean canIRemoveMember() {
        return this.members != null && this.members.contains(AccountManager.getCurrentAccountId()) &&
                this.type != TYPE_CLASS &&
                this.type != TYPE_SINGLE &&
                this.isMeOwner();
    }

    /**
     * True when the current account is neither the owner nor a member, whatever the chat type.
     */
    public boolean canIJoin() {
        return this.owner != AccountManager.getCurrentAccountId() &&
                !this.members.contains(AccountManager.getCurrentAccountId());
    }

    /**
     * 获得对方用户Id
     * @return 当前聊天会话他人Id
     */
    public long getSingleChatHim() {
        // Needs at least two members whenever the first one is the current account. For members
        // [me, 7] or [7, me] it returns 7.
        return this.members.get(0) == AccountManager.getCurrentAccountId() ? this.members.get(1) : this.members.get(0);
    }

    /**
     * 判断是否存在当前定位
     * @return true存在定位、false不存在定位
     */
    public boolean hasLocationPos() {
        return (this.latitude != Location.INVALID_LATITUDE && this.longitude != Location.INVALID_LONGITUDE);
    }

    /**
     * 获取两个地址之间的距离
     * @param latitude 其他地址的纬度
     * @param longitude 其他地址的经度
     * @return 两个地址之间的距离
     */
    public double getDistance(double latitude, double longitude) {
        // Returns 0 when either side lacks a position, so a result of 0 does not by itself tell
        // "same spot" from "unknown".
        if (!hasLocationPos() || latitude == Location.INVALID_LATITUDE || longitude == Location.INVALID_LONGITUDE) {
            return 0;
        }
        // The helper receives longitude before latitude, and the other point before this chat's
        // point.
        return CommonUtils.getDistance(longitude, latitude, this.longitude, this.latitude);
    }
}
