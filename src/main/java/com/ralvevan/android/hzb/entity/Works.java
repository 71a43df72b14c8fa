/*
 * Holds one works item: its owner, creation time, message id, an image and the ids of users who
 * loved it. The image and love ids arrive as strings. setImageString and setLoveString keep each
 * raw string and rebuild its parsed form, and fromJSON fills the object through those setters.
 * isLoved checks the current account's id against the love ids.
 */
package com.ralvevan.android.hzb.entity;

import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.entity.list.IdList;
import com.ralvevan.android.hzb.image.RemoteImage;
import com.ralvevan.android.hzb.util.CommonUtils;
import com.ralvevan.android.hzb.util.JsonUtils;

import java.util.Calendar;
import java.util.Comparator;

import org.json.JSONObject;

@com.c.a.c.a.h(name = "works")
public class Works extends BaseEntity {

    @com.c.a.c.a.b(column = "userId")
    public long userId;

    @com.c.a.c.a.b(column = "createAt")
    public Calendar createAt;

    @com.c.a.c.a.b(column = "messageId")
    public long messageId;

    /**
     * setLoveString replaces this with a new IdList each time, so a reference held elsewhere keeps
     * pointing at the old list.
     */
    public IdList loves;

    public RemoteImage image;

    @com.c.a.c.a.b
    private String imageString;

    @com.c.a.c.a.b
    private String loveString;

    public Works() {
        loves = new IdList();
    }

    public void setImageString(String imageString) {
        this.imageString = imageString;
        // Each call parses the string again and replaces image, so image always matches
        // imageString.
        this.image = RemoteImage.fromJSON(JsonUtils.stringToObject(this.imageString));
    }

    public String getImageString() {
        return this.imageString;
    }

    public void setLoveString(String loveString) {
        this.loveString = loveString;
        this.loves = new IdList(this.loveString);
    }

    public String getLoveString() {
        return this.loveString;
    }

    public boolean isLoved() {
        // The result depends on the id AccountManager returns at call time, so the same object can
        // give different answers for different accounts.
        return this.loves.contains(AccountManager.getCurrentAccountId());
    }

    public static Works fromJSON(JSONObject json) {
        Works works = new Works();

        works._id = json.optLong("_id");
        works.userId = json.optLong("user");
        // Unlike the other fromJSON methods, this uses optLong's own default, which is also 0, so
        // a missing createAt still gives a calendar at 0 ms.
        works.createAt = CommonUtils.createCalendarByMillis(json.optLong("createAt"));
        works.messageId = json.optLong("messageId");
        // A missing loves key passes an empty string, and a missing image key passes one too,
        // through the setters.
        works.setLoveString(json.optString("loves"));
        works.setImageString(json.optString("image"));

        return works;
    }

    public static final Comparator<Works> createAtComparator = new WorksCreateAtComparator();

}
