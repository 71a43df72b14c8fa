/*
 * Round-trip tests of the DAO layer: entities built from JSON or by hand are written with
 * insertOrUpdate and read back by id, by query or through id tables. They check that list fields
 * (images, id lists, members, kids, classes) survive storage, that writing the same _id replaces
 * the row, that id tables order and page correctly, and that class-scoped removal leaves other
 * classes untouched. Several tests also cover entity logic that reads stored rows, such as a
 * chat's display name and the current class of the signed-in user.
 */
package com.ralvevan.android.hzb.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.entity.Chat;
import com.ralvevan.android.hzb.entity.ChatMessage;
import com.ralvevan.android.hzb.entity.ContactId;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.entity.MessageIdHome;
import com.ralvevan.android.hzb.entity.MessageIdMe;
import com.ralvevan.android.hzb.entity.Student;
import com.ralvevan.android.hzb.entity.TeachersAndStudents;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.image.RemoteImage;
import com.ralvevan.android.hzb.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Entities written and read back through the DAOs over the ORM.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Stores a minimal message with only id, class and creation time, and returns it so callers
     * can reuse its _id and createAt for feed entries.
     */
    private static Message message(long id, long classId, long createAt) {
        Message message = new Message();
        message._id = id;
        message.classId = classId;
        message.createAt = CommonUtils.createCalendarByMillis(createAt);
        MessageDao.insertOrUpdate(message);
        return message;
    }

    @Test
    public void messageListsSurviveTheRoundTripAndUpdatesReplaceTheRow() throws Exception {
        // The JSON covers an image with a thumbnail and sizes, one with only a url, three id lists
        // and an empty receipts list.
        JSONObject json = new JSONObject().put("_id", 11).put("user", 2).put("type", Message.TYPE_POST)
                .put("text", "明天春游").put("createAt", 1000L)
                .put("images", new JSONArray()
                        .put(new JSONObject().put("url", "http://h/a.jpg").put("thumbUrl", "http://h/a_t.jpg")
                                .put("width", 40).put("height", 30))
                        .put(new JSONObject().put("url", "http://h/b.jpg")))
                .put("favorites", new JSONArray().put(3).put(5))
                .put("loves", new JSONArray().put(7))
                .put("participants", new JSONArray().put(7).put(8))
                .put("receipts", new JSONArray());
        Message message = Message.fromJSON(json);
        // classId is set after parsing, so the stored value 4 comes from this assignment and not
        // from the JSON.
        message.classId = 4;
        MessageDao.insertOrUpdate(message);

        Message back = EntityDao.getEntityById(Message.class, 11);
        assertEquals("明天春游", back.text);
        assertEquals(4, back.classId);
        assertEquals(1000L, back.createAt.getTimeInMillis());
        // Two images come back in the order they were sent; the second has only a url, which
        // ORIGIN_INDEX still returns.
        assertEquals(2, back.images.size());
        assertEquals("http://h/a_t.jpg", back.images.get(0).getUrl(RemoteImage.THUMB_INDEX));
        assertEquals(40, back.images.get(0).width);
        assertEquals("http://h/b.jpg", back.images.get(1).getUrl(RemoteImage.ORIGIN_INDEX));
        // Equality with Arrays.asList(3L, 5L) requires Long elements in the original order.
        assertEquals(Arrays.asList(3L, 5L), back.favorites);
        assertTrue(back.loves.contains(7));
        assertEquals(Arrays.asList(7L, 8L), back.participants);
        assertTrue(back.receipts.isEmpty());

        back.text = "改期";
        // The row with _id 11 is written a second time with new text.
        MessageDao.insertOrUpdate(back);
        List<Message> all = MessageDao.getAll(com.c.a.c.c.f.from(Message.class));
        // Exactly one row after the second write shows that the write replaced the row instead of
        // adding one.
        assertEquals(1, all.size());
        assertEquals("改期", all.get(0).text);
        // An id that was never stored reads back as null.
        assertNull(EntityDao.getEntityById(Message.class, 12));
    }

    @Test
    public void userKidsClassesAndIconSurviveTheRoundTrip() throws Exception {
        JSONObject json = new JSONObject().put("_id", 21).put("name", "王妈妈").put("type", User.TYPE_PARENT)
                .put("icon", new JSONObject().put("url", "http://h/u.jpg"))
                .put("kids", new JSONArray().put(new JSONObject().put("kidId", 31).put("kidName", "小明").put("classId", 4)))
                .put("classes", new JSONArray().put(new JSONObject().put("_id", 4).put("name", "一班"))
                        .put(new JSONObject().put("_id", 5).put("name", "二班")));
        UserDao.insertOrUpdate(User.fromJSON(json));

        User back = UserDao.getUserById(21);
        assertEquals("王妈妈", back.getName());
        assertEquals("小明", back.getKid().kidName);
        // isClassParent(4) holds because the kid's classId is 4.
        assertTrue(back.isClassParent(4));
        assertEquals(2, back.classes.size());
        assertEquals("二班", back.classes.get(1).name);
        assertEquals("http://h/u.jpg", back.icon.getUrl(RemoteImage.ORIGIN_INDEX));

        // a parent shares a class with its kid's teacher, not with a class numbered as the kid
        User parent = User.fromJSON(new JSONObject().put("_id", 23)
                .put("kids", new JSONArray().put(new JSONObject().put("kidId", 31).put("classId", 4))));
        // Parent 23 has a kid in class 4, and user 21 lists classes 4 and 5, so they share class
        // 4.
        assertTrue(parent.isInClasses(back));
        // User 24 is in class 31, which matches only the kid's id and not a class, so the result
        // is false.
        assertFalse(parent.isInClasses(User.fromJSON(new JSONObject().put("_id", 24)
                .put("classes", new JSONArray().put(new JSONObject().put("_id", 31))))));
    }

    @Test
    public void storedChatKeepsMembersAndSortsByItsStoredLastMessage() throws Exception {
        JSONObject last = new JSONObject().put("_id", 61).put("chatId", 51).put("user", 8)
                .put("content", "好的").put("createAt", 5000L);
        // The last message is also stored as a row of its own, next to the copy embedded in chat
        // 51.
        ChatMessageDao.insertOrUpdate(ChatMessage.fromJSON(last));
        SessionDao.insertOrUpdate(Chat.fromJSON(new JSONObject().put("_id", 51).put("type", Chat.TYPE_SINGLE)
                .put("singleChatMembers", new JSONArray().put(2).put(8)).put("createAt", 1000L)
                .put("lastMessage", last)));
        SessionDao.insertOrUpdate(Chat.fromJSON(new JSONObject().put("_id", 52).put("type", Chat.TYPE_PUBLIC)
                .put("name", "春游群").put("members", new JSONArray().put(2)).put("createAt", 3000L)));

        Chat first = SessionDao.getEntityById(Chat.class, 51);
        Chat second = SessionDao.getEntityById(Chat.class, 52);
        assertEquals(Arrays.asList(2L, 8L), first.members);
        // The display time is the last message's 5000, not the chat's own createAt of 1000.
        assertEquals(5000L, first.getDisplayCreateAt().getTimeInMillis());
        assertEquals("好的", first.getLastMessage().content);

        List<Chat> chats = new ArrayList<Chat>(Arrays.asList(second, first));
        // Chat 51 sorts first: its display time 5000 is later than chat 52's createAt of 3000,
        // which has no last message.
        Collections.sort(chats, Chat.lastMessageComparator);
        assertEquals(51, chats.get(0)._id);

        // an unnamed group names the members stored here and skips the others
        UserDao.insertOrUpdate(User.fromJSON(new JSONObject().put("_id", 8).put("name", "李老师")));
        // Group 53 has no name and members 8 and 9; only user 8 is stored, so the display name is
        // that user's name alone.
        Chat group = Chat.fromJSON(new JSONObject().put("_id", 53).put("type", Chat.TYPE_MULTIPLE)
                .put("members", new JSONArray().put(8).put(9)));
        assertEquals("李老师", group.getDisplayName());
    }

    @Test
    public void addedIdsAreRecordedAndEntitiesWithOneIdAreOneKey() throws Exception {
        Message message = new Message();
        // Each add appends its id to the matching list, so each list's first element is the id
        // just added.
        message.addFavorites(3);
        message.addReceipt(4);
        message.addLove(5);
        Klass klass = new Klass();
        klass.addMembers(6);
        assertEquals(Arrays.asList(3L, 4L, 5L, 6L),
                Arrays.asList(message.favorites.get(0), message.receipts.get(0), message.loves.get(0), klass.members.get(0)));

        Message same = new Message();
        same._id = message._id;
        // A set of size 1 shows that two messages with the same _id are equal and hash alike.
        assertEquals(1, new HashSet<Message>(Arrays.asList(message, same)).size());

        // The JSON has no teachers key; the parsed teachers list is empty, not null.
        TeachersAndStudents members = TeachersAndStudents.fromJson(new JSONObject()
                .put("students", new JSONArray().put(new JSONObject().put("_id", 1))));
        assertTrue(members.teachers.isEmpty());
        assertEquals(1, members.students.size());
    }

    @Test
    public void classStudentsAreSelectedInIdOrderAndDeletedByClass() {
        // Ids 1 to 3 go to class 4 and id 4 goes to class 5.
        for (long id = 1; id <= 4; id++) {
            Student student = new Student();
            student._id = id;
            student.classId = id == 4 ? 5 : 4;
            student.name = "学生" + id;
            ClassStudentDao.insertOrUpdate(student);
        }
        List<Student> students = ClassStudentDao.getClassStudents(4);
        assertEquals(3, students.size());
        // Class 4 comes back as 3, 2, 1: id 3 first and id 1, named with 1, last.
        assertEquals(3, students.get(0)._id);
        assertEquals("学生1", students.get(2).name);

        ClassStudentDao.deleteClassStudents(4);
        assertTrue(ClassStudentDao.getClassStudents(4).isEmpty());
        // Deleting class 4 leaves the one student of class 5.
        assertEquals(1, ClassStudentDao.getClassStudents(5).size());
    }

    @Test
    public void idTablesGiveNewestFirstWithOffsetAndLimit() throws Exception {
        for (long id = 1; id <= 5; id++) {
            ContactId contact = new ContactId();
            contact._id = id;
            EntityIdDao.insertOrUpdate(contact);
            UserDao.insertOrUpdate(User.fromJSON(new JSONObject().put("_id", id).put("name", "用户" + id)));
        }
        // Newest first the ids are 5, 4, 3, 2, 1; offset 1 skips 5 and limit 2 keeps 4 and 3.
        assertEquals(Arrays.asList(4L, 3L), EntityIdDao.getIds(ContactId.class, 1, 2));
        List<User> contacts = UserDao.loadContacts();
        assertEquals(5, contacts.size());
        // Contacts come back newest first as well, so user 5 is first.
        assertEquals("用户5", contacts.get(0).getName());

        // the "me" feed: latest createAt first, a topped message's shifted createAt on top
        MessageIdDao.insertOrUpdate(new MessageIdMe(1, CommonUtils.createCalendarByMillis(1000)));
        MessageIdDao.insertOrUpdate(new MessageIdMe(2, CommonUtils.createCalendarByMillis(3000)));
        MessageIdDao.insertOrUpdate(new MessageIdMe(3, CommonUtils.createCalendarByMillis(2000)));
        // By createAt the order is 2 (3000), 3 (2000), 1 (1000); limit 2 keeps 2 and 3.
        assertEquals(Arrays.asList(2L, 3L), MessageIdDao.getMyIds(MessageIdMe.class, 2));
    }

    @Test
    public void removingAClassDropsOnlyItsClassRowMessagesAndFeedEntries() {
        Klass first = new Klass();
        first._id = 4;
        Klass other = new Klass();
        other._id = 5;
        KlassDao.insertOrUpdate(first);
        KlassDao.insertOrUpdate(other);
        Message mine = message(1, 4, 1000);
        Message kept = message(2, 5, 2000);
        // Both messages get a home feed entry, but only message 1 gets a "me" feed entry.
        MessageIdDao.insertOrUpdate(new MessageIdHome(mine._id, mine.createAt));
        MessageIdDao.insertOrUpdate(new MessageIdHome(kept._id, kept.createAt));
        MessageIdDao.insertOrUpdate(new MessageIdMe(mine._id, mine.createAt));

        // as ManageKlassActivity does when class 4 is swiped away
        KlassDao.removeCache(first);
        EventDao.removeEventByClass(4);
        MessageDao.removeMessageByClass(4);

        List<Klass> klasses = KlassDao.getAll(com.c.a.c.c.f.from(Klass.class));
        assertEquals(1, klasses.size());
        assertEquals(5, klasses.get(0)._id);
        assertNull(EntityDao.getEntityById(Message.class, 1));
        assertNotNull(EntityDao.getEntityById(Message.class, 2));
        // The home feed keeps only message 2's entry, and the "me" feed, which held only message
        // 1, is now empty.
        assertEquals(Collections.singletonList(2L), EntityIdDao.getIds(MessageIdHome.class, 0, 10));
        assertTrue(MessageIdDao.getMyIds(MessageIdMe.class, 10).isEmpty());
    }

    @Test
    public void currentClassIsTheSignedInUsersClass() throws Exception {
        // User 21 is stored with classId 4, and writing KEY_ID 21 into the account preferences
        // makes it the signed-in user.
        UserDao.insertOrUpdate(User.fromJSON(new JSONObject().put("_id", 21).put("classId", 4)));
        Hzb.getContext().getSharedPreferences(AccountManager.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putLong(AccountManager.KEY_ID, 21).commit();
        Klass current = new Klass();
        current._id = 4;
        Klass other = new Klass();
        other._id = 5;
        // Only the class whose _id equals that user's classId is current.
        assertTrue(current.isCurrentClass());
        assertFalse(other.isCurrentClass());
    }

    @Test
    public void imagesUploadedForADraftAreKeptForTheRetry() throws Exception {
        // The draft holds two local image paths and no uploaded images yet.
        Message draft = Message.createDraft(Message.TYPE_POST, false, "草稿",
                Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"), null, false, 4, "标题");
        DraftDao.insertOrUpdate(draft);
        RemoteImage uploaded = RemoteImage.fromJSON(new JSONObject().put("url", "http://h/a.jpg"));
        // One uploaded image is recorded for the draft, as if the first of the two uploads had
        // succeeded.
        DraftDao.updateImagesOfDraft(draft, Collections.singletonList(uploaded));

        Message back = DraftDao.getEntityById(Message.class, draft._id);
        assertTrue(back.isDraft());
        // Both local paths stay on the draft in their order, even though one has been uploaded.
        assertEquals(2, back.draftImages.size());
        assertEquals("/sdcard/b.jpg", back.draftImages.get(1).path);
        // MessagePublisher resumes uploading after the images already on the draft
        assertEquals(1, back.images.size());
        assertEquals("http://h/a.jpg", back.images.get(0).getUrl(RemoteImage.ORIGIN_INDEX));
    }
}
