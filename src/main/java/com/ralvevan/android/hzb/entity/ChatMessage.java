/*
 * Represents a chat message parsed from server JSON. A message is either a normal user message or
 * a system notice about membership or renaming, and carries text, voice or image media. The raw
 * imageString and relatedUserString must go through their setters so image and relatedUsers stay
 * parsed. getPreviewText builds a one-line summary. Media type picks a text, voice, image or
 * unknown label; for text it returns the content or a system sentence from getSystemString, built
 * with names from UserDao.
 */
package com.ralvevan.android.hzb.entity;

import android.content.res.Resources;
import android.text.TextUtils;

import com.c.a.c.a.b;
import com.c.a.c.a.h;
import com.c.a.c.a.i;
import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.list.IdList;
import com.ralvevan.android.hzb.image.RemoteImage;
import com.ralvevan.android.hzb.util.JsonUtils;
import com.ralvevan.android.hzb.util.CommonUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

@h(name = "ChatMessage")
public class ChatMessage extends ShowCreateAtEntity {

    /**
     * isSystem treats any nonzero type as a system message, including codes beyond 4.
     */
    public static final int TYPE_NORMAL         = 0; // 正常聊天内容
    public static final int TYPE_MEMBER_ADD     = 1; // 加入群聊
    public static final int TYPE_MEMBER_REMOVE  = 2; // 移除群成员
    public static final int TYPE_MEMBER_QUIT    = 3; // 退出群聊
    public static final int TYPE_RENAME         = 4; // 重命名群聊

    public static final int MEDIA_TYPE_TEXT     = 0;
    public static final int MEDIA_TYPE_VOICE    = 1;
    public static final int MEDIA_TYPE_IMAGE    = 2;

    @b(column = ColumnNameDef.USER_ID)
    public long userId;
    @b(column = ColumnNameDef.CHAT_ID)
    public long chatId;
    @b
    public int mediaType;
    @b(column = ColumnNameDef.TYPE)
    public int type;
    @b
    public String username;
    @b
    public String content;
    /**
     * Derived from imageString by setImageString rather than assigned on its own.
     */
    public RemoteImage image;
    @b
    private String imageString;
    @b
    public int voiceLength;
    @b
    private String relatedUserString;
    @b
    public String thumbUrl;

    public void setImageString(String imageString) {
        this.imageString = imageString;
        this.image = RemoteImage.fromJSON(JsonUtils.stringToObject(imageString));
    }

    public String getImageString() {
        return this.imageString;
    }

    public void setRelatedUserString(String relatedUserString) {
        this.relatedUserString = relatedUserString;
        this.relatedUsers.setContent(relatedUserString);
    }

    public String getRelatedUserString() {
        return this.relatedUserString;
    }

    /**
     * System messages never count as mine, even when their userId is the current account.
     */
    public boolean isMine() {
        return (this.type == TYPE_NORMAL) && (this.userId == AccountManager.getCurrentAccountId());
    }

    public boolean isSystem() {
        return this.type != TYPE_NORMAL;
    }

    /**
     * Media type is checked first, so a voice message with a system type still previews as the
     * voice label. Only text messages consult the type.
     */
    public String getPreviewText() {
        String text;
        if (this.mediaType == MEDIA_TYPE_TEXT) {
            if (this.type == TYPE_NORMAL) {
                text = this.content;
            } else {
                text = this.getSystemString();
            }
        } else if (this.mediaType == MEDIA_TYPE_VOICE) {
            text = Hzb.getContext().getResources().getString(R.string.chat_list_voice_message);
        } else if (this.mediaType == MEDIA_TYPE_IMAGE){
            text = Hzb.getContext().getResources().getString(R.string.chat_list_image_message);
        } else {
            text = Hzb.getContext().getResources().getString(R.string.chat_list_unknown_message);
        }
        return text;
    }

    /**
     * The sender is cached on the first successful lookup. A missing user stays null and is looked
     * up again on the next call.
     */
    @i
    private User sender = null;
    public User getSenderUser() {
        if (this.sender == null) {
            this.sender = UserDao.getUserById(this.userId);
        }
        return this.sender;
    }

    public String getSenderName() {
        User user = getSenderUser();
        return user != null ? user.getDisplayName() : "";
    }

    /**
     * Parsed from relatedUserString by its setter and read by getRelatedUserNames for add and
     * remove notices.
     */
    public IdList relatedUsers = new IdList();

    /**
     * Skips the current account and any users missing from UserDao, then joins the rest with
     * CommonUtils.SPLITTER. With related users [me, 7], only 7's name appears.
     */
    public String getRelatedUserNames() {
        List<String> names = new ArrayList<>();
        for (long userId : this.relatedUsers) {
            if (userId != AccountManager.getCurrentAccountId()) {
                User user = UserDao.getUserById(userId);
                if (user != null) {
                    names.add(user.getDisplayName());
                }
            }
        }
        return TextUtils.join(CommonUtils.SPLITTER, names);
    }

    /**
     * Every format takes the sender name first. Rename then adds content, and add and remove add
     * the related user names. Any other type, including TYPE_NORMAL, returns the literal "Unknown
     * type".
     */
    public String getSystemString() {
        Resources resources = Hzb.getContext().getResources();
        if (this.type == TYPE_RENAME) {
            return resources.getString(R.string.chat_message_sys_rename_format, this.getSenderName(), this.content);
        } else if (this.type == TYPE_MEMBER_QUIT) {
            return resources.getString(R.string.chat_message_sys_quit_format, this.getSenderName());
        } else if (this.type == TYPE_MEMBER_ADD) {
            return resources.getString(R.string.chat_message_sys_add_member_format, this.getSenderName(), this.getRelatedUserNames());
        } else if (this.type == TYPE_MEMBER_REMOVE) {
            return resources.getString(R.string.chat_message_sys_remove_member_format, this.getSenderName(), this.getRelatedUserNames());
        } else {
            return "Unknown type";
        }
    }

    public static ChatMessage fromJSON(JSONObject json) {
        ChatMessage message = new ChatMessage();
        message._id = json.optLong("_id");
        message.userId = json.optLong("user");
        message.chatId = json.optLong("chatId");
        message.createAt = CommonUtils.createCalendarByMillis(json.optLong("createAt", 0));
        message.mediaType = json.optInt("mediaType");
        message.type = json.optInt("type");
        message.content = json.optString("content");
        // Missing keys give "" here, and image and relatedUsers are still built through the
        // setters so they match their strings.
        message.setImageString(json.optString("image"));
        message.voiceLength = json.optInt("voiceLength");
        message.setRelatedUserString(json.optString("relatedUsers"));
        message.thumbUrl = json.optString("thumbUrl");
        message.username = json.optString("username");
        return message;
    }

    public static final Comparator<ChatMessage> createAtComparator = new ChatMessageCreateAtComparator();
}
