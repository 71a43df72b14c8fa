package com.ralvevan.android.hzb.util;

import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.activity.ManagerStudents;

/**
 * Invites a teacher or a parent into a class by sharing an invite link.
 */
public class InviteUtils {

    /**
     * What a share carries besides its texts and link.
     */
    public static class ShareData {
    }

    public static void inviteClassTeacher(BaseActivity activity, long klassId, String userName, String klassName,
                                          ManagerStudents.InviteCallback callback) {
        invite(activity, "teacher", klassId, "邀请老师", userName + "邀请您一起管理" + klassName, callback);
    }

    public static void inviteParent(BaseActivity activity, long klassId, String userName, String klassName,
                                    ManagerStudents.InviteCallback callback) {
        invite(activity, "parent", klassId, "邀请家长", userName + "邀请您加入" + klassName, callback);
    }

    /**
     * The link points at the app's host; the callback, if any, hears of the invite once shared.
     */
    private static void invite(BaseActivity activity, String role, long klassId, String title, String text,
                               ManagerStudents.InviteCallback callback) {
        String url = "http://" + Hzb.getConfig().getHost() + "/invite/" + role + "?classId=" + klassId;
        activity.share(title, text, url, null, null);
        if (callback != null) {
            callback.successInvite();
        }
    }
}
