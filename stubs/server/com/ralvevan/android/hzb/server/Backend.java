/*
 * Stands in for the app backend's data and API routes (see StubServer): the school, classes,
 * users, messages, chats, complaints, questions, praises and unread counts of seed.json, held in
 * memory and changed by the requests; every answer is built from that state.
 */
package com.ralvevan.android.hzb.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class Backend {

    private static final int PAGE_SIZE = 20;

    // error codes of the app's error.ErrorCodes
    private static final int INVALID_PARAMETER = 8000;
    private static final int OBJECT_NOT_FOUND = 8003;
    private static final int NOT_MY_CLASS = 8006;
    private static final int DUPLICATED_NAME = 8007;
    private static final int BAD_CHAT_TYPE = 8008;
    private static final int NOT_CHAT_MEMBER = 8009;
    private static final int NOT_CHAT_OWNER = 8010;
    private static final int FORBIDDEN = 3403;
    private static final int NOT_FOUND = 3404;

    private static final int TYPE_TEACHER = 0;
    private static final int CHAT_SINGLE = 1;
    private static final int CHAT_MULTIPLE = 2;
    private static final int CHAT_CLASS = 3;
    private static final int CHAT_PUBLIC = 10;

    private final File resDir;
    private final Map<String, int[]> imageSizes = new LinkedHashMap<String, int[]>();

    private final JSONObject school;
    private final Map<Long, JSONObject> users;
    private final Map<Long, JSONObject> classes;
    private final Map<Long, JSONObject> students;
    private final Map<Long, JSONObject> messages;
    private final Map<Long, JSONObject> chats;
    private final Map<Long, JSONObject> chatMessages;
    private final Map<Long, JSONObject> complaints;
    private final Map<Long, JSONObject> questions;
    private final Map<Long, JSONObject> feeds;
    private final Map<Long, JSONObject> praises;
    private final Map<Long, JSONObject> works;
    private final JSONObject unread;

    private long nextId = 100000;

    Backend(File resDir) throws IOException {
        this.resDir = resDir;
        JSONObject seed;
        try {
            seed = new JSONObject(readSeed());
            school = seed.getJSONObject("school");
            users = byId(seed.getJSONArray("users"));
            classes = byId(seed.getJSONArray("classes"));
            students = byId(seed.getJSONArray("students"));
            messages = byId(seed.getJSONArray("messages"));
            chats = byId(seed.getJSONArray("chats"));
            chatMessages = byId(seed.getJSONArray("chatMessages"));
            complaints = byId(seed.getJSONArray("complaints"));
            questions = byId(seed.getJSONArray("questions"));
            feeds = byId(seed.getJSONArray("feeds"));
            praises = byId(seed.getJSONArray("praises"));
            works = byId(seed.getJSONArray("works"));
            unread = seed.getJSONObject("unread");
            JSONObject images = seed.getJSONObject("images");
            for (Iterator<String> it = images.keys(); it.hasNext(); ) {
                String name = it.next();
                int size = name.startsWith("avatar_") || name.startsWith("chat_") ? 96 : 0;
                writePlaceholder(name, Color.decode(images.getString(name)), size > 0 ? size : 480, size > 0 ? size : 320);
            }
        } catch (JSONException e) {
            throw new IOException("Bad seed.json", e);
        }
    }

    private static String readSeed() throws IOException {
        InputStream in = Backend.class.getResourceAsStream("/seed.json");
        if (in == null) {
            File file = new File("stubs/server/seed.json");
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static Map<Long, JSONObject> byId(JSONArray array) throws JSONException {
        Map<Long, JSONObject> map = new LinkedHashMap<Long, JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            map.put(item.getLong("_id"), item);
        }
        return map;
    }

    private void writePlaceholder(String name, Color color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        File file = new File(resDir, name);
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        imageSizes.put(name, new int[]{width, height});
    }

    synchronized File getResource(String name) {
        if (name.contains("/") || name.contains("..")) {
            return null;
        }
        File file = new File(resDir, name);
        return file.isFile() ? file : null;
    }

    synchronized long findUser(String mobile, String password) {
        for (JSONObject user : users.values()) {
            if (mobile.equals(user.optString("mobile")) && password.equals(user.optString("password"))) {
                return user.optLong("_id");
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- routes

    synchronized JSONObject handle(String method, String path, StubServer.Params p, long me, String base)
            throws Exception {
        String[] s = path.replaceAll("^/+|/+$", "").split("/");
        int n = s.length;
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        boolean delete = "DELETE".equals(method);
        if (n < 2 || !"api".equals(s[0])) {
            throw new StubServer.Failure(404, NOT_FOUND);
        }
        String what = s[1];
        if (what.equals("unread") && n == 2 && get) {
            return unreadCounts(me);
        } else if (what.equals("users") && n == 3 && get) {
            return userInfo(id(s[2]), base);
        } else if (what.equals("contacts") && n == 2 && get) {
            return contacts(me, base);
        } else if (what.equals("ranking") && n == 2 && get) {
            return rankings(base);
        } else if (what.equals("messages")) {
            if (n == 2 && post) {
                return sendMessage(me, p, base);
            } else if (n == 3 && (s[2].equals("mine") || s[2].equals("home")) && get) {
                return myMessages(me, s[2].equals("home"), longParam(p, "since", -1), (int) longParam(p, "offset", 0),
                        base);
            } else if (n == 3 && get) {
                return messageDetail(me, id(s[2]), base);
            } else if (n == 4 && s[3].equals("participants") && get) {
                return participants(id(s[2]), base);
            } else if (n == 5 && s[3].equals("comments") && delete) {
                return deleteComment(me, id(s[2]), id(s[4]));
            }
        } else if (what.equals("images") && n == 2 && post) {
            return uploadImage(p, base);
        } else if (what.equals("classes")) {
            if (n == 2 && get) {
                return myClasses(me, base);
            } else if (n == 2 && post) {
                return createClass(me, p.get("name"), p.get("school"), base);
            } else if (n == 3 && post) {
                return renameClass(me, id(s[2]), p.get("name"), base);
            } else if (n == 4 && s[3].equals("members") && get) {
                return classMembers(me, id(s[2]));
            } else if (n == 4 && s[3].equals("people") && get) {
                return classPeople(me, id(s[2]), base);
            } else if (n == 4 && s[3].equals("grow") && get) {
                return growData(me, id(s[2]), longParam(p, "minMessageId", -1), base);
            } else if (n == 5 && s[3].equals("students") && delete) {
                return deleteStudent(me, id(s[2]), id(s[4]));
            } else if (n == 5 && s[3].equals("teachers") && delete) {
                return deleteTeacher(me, id(s[2]), id(s[4]));
            }
        } else if (what.equals("students") && n == 3 && post) {
            return renameStudent(me, id(s[2]), p.get("name"));
        } else if (what.equals("chats")) {
            if (n == 2 && get) {
                return myChats(me, base);
            } else if (n == 2 && post) {
                return createChat(me, p.get("name"), p.get("icon"), base);
            } else if (n == 3 && get) {
                return chatDetail(me, id(s[2]), base);
            } else if (n == 4 && s[3].equals("messages") && get) {
                return chatMessageList(me, id(s[2]), base);
            } else if (n == 4 && s[3].equals("members") && post) {
                return addChatMembers(me, id(s[2]), p, base);
            } else if (n == 5 && s[3].equals("members") && delete) {
                return removeChatMember(me, id(s[2]), id(s[4]), base);
            } else if (n == 4 && s[3].equals("quit") && post) {
                return quitChat(me, id(s[2]), base);
            }
        } else if (what.equals("complaints")) {
            if (n == 2 && post) {
                return complain(me, p.get("text"));
            } else if (n == 3 && get) {
                return complaintDetail(id(s[2]), base);
            }
        } else if (what.equals("questions")) {
            if (n == 2 && get) {
                return questionList(base);
            } else if (n == 3 && get) {
                return questionDetail(id(s[2]), base);
            } else if (n == 4 && s[3].equals("feeds") && get) {
                return questionFeeds(id(s[2]), longParam(p, "userId", -1), base);
            }
        } else if (what.equals("praises") && n == 2 && get) {
            return myPraises(me, base);
        } else if (what.equals("works") && n == 2 && get) {
            return worksList(base);
        }
        throw new StubServer.Failure(404, NOT_FOUND);
    }

    // unread counts: reported cash and SMS are cleared once they are read
    private JSONObject unreadCounts(long me) throws JSONException {
        JSONObject u = unreadOf(me);
        JSONArray chatCounts = new JSONArray();
        Set<String> chatIds = new LinkedHashSet<String>();
        for (Iterator<String> it = u.getJSONObject("chats").keys(); it.hasNext(); ) {
            chatIds.add(it.next());
        }
        for (Iterator<String> it = u.getJSONObject("chatApplies").keys(); it.hasNext(); ) {
            chatIds.add(it.next());
        }
        for (String chatId : chatIds) {
            chatCounts.put(new JSONObject().put("chatId", Long.parseLong(chatId))
                    .put("count", u.getJSONObject("chats").optInt(chatId))
                    .put("applyCount", u.getJSONObject("chatApplies").optInt(chatId)));
        }
        JSONObject out = new JSONObject()
                .put("home", u.getJSONArray("home").length())
                .put("praise", u.getJSONArray("praise").length())
                .put("chats", chatCounts)
                .put("cash", u.optDouble("cash", 0))
                .put("sms", u.optInt("sms"));
        u.put("cash", 0);
        u.put("sms", 0);
        return out;
    }

    private JSONObject userInfo(long userId, String base) throws Exception {
        JSONObject user = need(users, userId);
        JSONArray related = new JSONArray();
        if (user.optInt("type") == TYPE_TEACHER) {
            for (JSONObject teacher : rankedTeachers()) {
                related.put(userOut(teacher, base));
            }
        }
        return new JSONObject().put("user", userOut(user, base)).put("users", related);
    }

    private JSONObject contacts(long me, String base) throws JSONException {
        Set<Long> ids = new LinkedHashSet<Long>();
        for (JSONObject klass : classesOf(me)) {
            ids.addAll(classMembers(klass));
        }
        ids.remove(me);
        JSONArray out = new JSONArray();
        for (long id : ids) {
            out.put(userOut(users.get(id), base).put("isContact", true));
        }
        return new JSONObject().put("users", out);
    }

    private JSONObject rankings(String base) throws JSONException {
        JSONArray related = new JSONArray();
        for (JSONObject teacher : rankedTeachers()) {
            related.put(userOut(teacher, base));
        }
        return new JSONObject().put("rankings", new JSONArray().put(ranking())).put("users", related);
    }

    /** My messages, or with home the messages of my classes. */
    private JSONObject myMessages(long me, boolean home, long since, int offset, String base) throws JSONException {
        Set<Long> classIds = new LinkedHashSet<Long>();
        for (JSONObject klass : classesOf(me)) {
            classIds.add(klass.optLong("_id"));
        }
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject message : messages.values()) {
            boolean listed = home ? classIds.contains(message.optLong("classId")) : message.optLong("user") == me;
            if (listed && (since < 0 || message.optLong("_id") < since)) {
                mine.add(message);
            }
        }
        sortByIdDesc(mine);
        JSONArray out = new JSONArray();
        Set<Long> related = new LinkedHashSet<Long>();
        for (int i = offset; i < mine.size() && i < offset + PAGE_SIZE; i++) {
            out.put(messageOut(mine.get(i), base));
            related.addAll(messageUsers(mine.get(i)));
        }
        return new JSONObject().put("messages", out).put("users", usersOut(related, base));
    }

    private JSONObject messageDetail(long me, long messageId, String base) throws Exception {
        JSONObject message = need(messages, messageId);
        removeId(unreadOf(me).getJSONArray("home"), messageId);
        return new JSONObject().put("message", messageOut(message, base))
                .put("users", usersOut(messageUsers(message), base));
    }

    private JSONObject participants(long messageId, String base) throws Exception {
        JSONObject message = need(messages, messageId);
        return new JSONObject().put("message", messageOut(message, base))
                .put("users", usersOut(ids(message.getJSONArray("participants")), base));
    }

    private JSONObject sendMessage(long me, StubServer.Params p, String base) throws Exception {
        long classId = longParam(p, "classId", -1);
        JSONObject klass = need(classes, classId);
        if (!classMembers(klass).contains(me)) {
            throw new StubServer.Failure(403, NOT_MY_CLASS);
        }
        long draftId = longParam(p, "draftId", 0);
        for (JSONObject message : messages.values()) {
            // a retried draft is published once
            if (draftId != 0 && message.optLong("draftId") == draftId && message.optLong("user") == me) {
                return new JSONObject().put("message", messageOut(message, base));
            }
        }
        String text = p.get("text");
        String images = p.get("images");
        JSONArray imageArray = images == null || images.isEmpty() ? new JSONArray() : new JSONArray(images);
        if ((text == null || text.isEmpty()) && imageArray.length() == 0) {
            throw new StubServer.Failure(400, INVALID_PARAMETER);
        }
        long now = System.currentTimeMillis();
        long messageDate = longParam(p, "messageDate", -1);
        boolean sms = "1".equals(p.get("sendsms")) || "true".equals(p.get("sendsms"));
        JSONObject message = new JSONObject()
                .put("_id", nextId++)
                .put("user", me)
                .put("classId", classId)
                .put("draftId", draftId)
                .put("type", (int) longParam(p, "type", 1))
                .put("top", "1".equals(p.get("top")) || "true".equals(p.get("top")) ? 1 : 0)
                .put("sendsms", sms ? 1 : 0)
                .put("title", p.get("title") == null ? "" : p.get("title"))
                .put("text", text == null ? "" : text)
                .put("createAt", now)
                .put("messageDate", messageDate > 0 ? messageDate : now)
                .put("images", imageArray)
                .put("favorites", new JSONArray()).put("loves", new JSONArray())
                .put("participants", new JSONArray()).put("receipts", new JSONArray())
                .put("comments", new JSONArray());
        messages.put(message.getLong("_id"), message);
        if (sms) {
            JSONObject user = users.get(me);
            user.put("smsTimes", user.optInt("smsTimes") - 1);
            unreadOf(me).put("sms", unreadOf(me).optInt("sms") + 1);
        }
        for (long member : classMembers(klass)) {
            if (member != me) {
                unreadOf(member).getJSONArray("home").put(message.getLong("_id"));
            }
        }
        return new JSONObject().put("message", messageOut(message, base));
    }

    private JSONObject deleteComment(long me, long messageId, long commentId) throws Exception {
        JSONArray comments = need(messages, messageId).getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject comment = comments.getJSONObject(i);
            if (comment.getLong("_id") == commentId) {
                if (comment.optLong("user") != me) {
                    throw new StubServer.Failure(403, FORBIDDEN);
                }
                comments.remove(i);
                return new JSONObject().put("_id", commentId);
            }
        }
        throw new StubServer.Failure(404, OBJECT_NOT_FOUND);
    }

    private JSONObject uploadImage(StubServer.Params p, String base) throws Exception {
        StubServer.FilePart part = p.files.get("file");
        if (part == null && !p.files.isEmpty()) {
            part = p.files.values().iterator().next();
        }
        if (part == null || part.data.length == 0) {
            throw new StubServer.Failure(400, INVALID_PARAMETER);
        }
        String lower = part.fileName.toLowerCase();
        String ext = lower.endsWith(".png") ? ".png" : lower.endsWith(".gif") ? ".gif" : ".jpg";
        String name = "upload_" + (nextId++) + ext;
        File file = new File(resDir, name);
        file.deleteOnExit();
        Files.write(file.toPath(), part.data);
        int[] size = {-1, -1};
        try {
            BufferedImage image = ImageIO.read(file);
            if (image != null) {
                size = new int[]{image.getWidth(), image.getHeight()};
            }
        } catch (IOException e) {
            // not an image ImageIO reads: sizes stay unknown
        }
        imageSizes.put(name, size);
        return new JSONObject().put("image", imageOut(name, base));
    }

    private JSONObject myClasses(long me, String base) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject klass : classesOf(me)) {
            out.put(klassOut(klass));
        }
        return new JSONObject().put("classes", out);
    }

    private JSONObject createClass(long me, String name, String schoolName, String base) throws Exception {
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.Failure(400, INVALID_PARAMETER);
        }
        for (JSONObject klass : classesOf(me)) {
            if (klass.optString("name").equals(name.trim())) {
                throw new StubServer.Failure(400, DUPLICATED_NAME);
            }
        }
        long now = System.currentTimeMillis();
        JSONObject chat = new JSONObject().put("_id", nextId++).put("type", CHAT_CLASS).put("name", name.trim())
                .put("owner", me).put("members", new JSONArray().put(me)).put("notiMembers", new JSONArray())
                .put("createAt", now);
        chats.put(chat.getLong("_id"), chat);
        JSONObject klass = new JSONObject().put("_id", nextId++).put("name", name.trim()).put("teacherId", me)
                .put("teachers", new JSONArray().put(me)).put("chatId", chat.getLong("_id")).put("createAt", now);
        if (schoolName != null && !schoolName.trim().isEmpty()) {
            klass.put("schoolName", schoolName.trim());
        }
        classes.put(klass.getLong("_id"), klass);
        return new JSONObject().put("class", klassOut(klass));
    }

    private JSONObject renameClass(long me, long classId, String name, String base) throws Exception {
        JSONObject klass = need(classes, classId);
        if (!contains(klass.getJSONArray("teachers"), me)) {
            throw new StubServer.Failure(403, NOT_MY_CLASS);
        }
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.Failure(400, INVALID_PARAMETER);
        }
        klass.put("name", name.trim());
        JSONObject chat = chats.get(klass.optLong("chatId"));
        if (chat != null) {
            chat.put("name", name.trim());
        }
        return new JSONObject().put("class", klassOut(klass));
    }

    private JSONObject classMembers(long me, long classId) throws Exception {
        JSONObject klass = need(classes, classId);
        if (!classMembers(klass).contains(me)) {
            throw new StubServer.Failure(403, NOT_MY_CLASS);
        }
        JSONArray teachers = new JSONArray();
        JSONArray others = new JSONArray();
        JSONObject admin = null;
        for (long teacherId : ids(klass.getJSONArray("teachers"))) {
            JSONObject user = users.get(teacherId);
            JSONObject teacher = new JSONObject().put("_id", teacherId).put("name", user.optString("name"))
                    .put("classId", classId).put("createAt", user.optLong("createAt"));
            teachers.put(teacher);
            if (teacherId == klass.optLong("teacherId")) {
                admin = teacher;
            } else {
                others.put(teacher);
            }
        }
        JSONArray studentsOut = new JSONArray();
        for (JSONObject student : studentsOf(classId)) {
            studentsOut.put(studentOut(student));
        }
        JSONObject out = new JSONObject().put("teachers", teachers).put("students", studentsOut)
                .put("student_admin", others);
        if (admin != null) {
            out.put("admin", admin);
        }
        return out;
    }

    private JSONObject classPeople(long me, long classId, String base) throws Exception {
        JSONObject klass = need(classes, classId);
        if (!classMembers(klass).contains(me)) {
            throw new StubServer.Failure(403, NOT_MY_CLASS);
        }
        JSONArray people = new JSONArray();
        for (long userId : classMembers(klass)) {
            JSONObject user = users.get(userId);
            JSONObject person = new JSONObject().put("_id", userId).put("name", user.optString("name"))
                    .put("mobile", user.optString("mobile")).put("type", user.optInt("type"))
                    .put("gender", user.optInt("gender")).put("createAt", user.optLong("createAt"))
                    .put("serviceUserId", userId).put("classId", classId)
                    .put("cash", String.valueOf(user.optDouble("cash", 0))).put("coin", user.optInt("coin"));
            if (user.has("icon")) {
                person.put("avatar", imageOut(user.getString("icon"), base).getString("url"));
            }
            if (user.has("notification")) {
                person.put("notification", user.getJSONObject("notification"));
            }
            people.put(person);
        }
        return new JSONObject().put("people", people);
    }

    // the images of the class's messages older than minMessageId (-1: the newest), newest first,
    // grouped by the day they were sent; a page holds at most two days
    private JSONObject growData(long me, long classId, long minMessageId, String base) throws Exception {
        if (!classMembers(need(classes, classId)).contains(me)) {
            throw new StubServer.Failure(403, NOT_MY_CLASS);
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject message : messages.values()) {
            if (message.optLong("classId") == classId && message.getJSONArray("images").length() > 0
                    && (minMessageId < 0 || message.optLong("_id") < minMessageId)) {
                list.add(message);
            }
        }
        sortByIdDesc(list);
        Map<String, JSONArray> days = new LinkedHashMap<String, JSONArray>();
        long min = minMessageId;
        java.text.SimpleDateFormat dayFormat = new java.text.SimpleDateFormat("yyyy-MM-dd");
        for (JSONObject message : list) {
            String day = dayFormat.format(new java.util.Date(message.optLong("createAt")));
            if (!days.containsKey(day) && days.size() == 2) {
                break;
            } else if (!days.containsKey(day)) {
                days.put(day, new JSONArray());
            }
            JSONArray images = message.getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                days.get(day).put(imageOut(images.get(i), base));
            }
            min = message.optLong("_id");
        }
        JSONArray photos = new JSONArray();
        for (Map.Entry<String, JSONArray> day : days.entrySet()) {
            photos.put(new JSONObject().put("date", day.getKey()).put("images", day.getValue()));
        }
        return new JSONObject().put("growData", new JSONObject().put("minMessageId", min).put("photos", photos));
    }

    private JSONObject deleteStudent(long me, long classId, long studentId) throws Exception {
        JSONObject klass = need(classes, classId);
        if (!contains(klass.getJSONArray("teachers"), me)) {
            throw new StubServer.Failure(403, NOT_MY_CLASS);
        }
        JSONObject student = need(students, studentId);
        if (student.optLong("classId") != classId) {
            throw new StubServer.Failure(404, OBJECT_NOT_FOUND);
        }
        students.remove(studentId);
        return new JSONObject().put("_id", studentId);
    }

    private JSONObject deleteTeacher(long me, long classId, long teacherId) throws Exception {
        JSONObject klass = need(classes, classId);
        if (!contains(klass.getJSONArray("teachers"), me)) {
            throw new StubServer.Failure(403, NOT_MY_CLASS);
        }
        if (!contains(klass.getJSONArray("teachers"), teacherId)) {
            throw new StubServer.Failure(404, OBJECT_NOT_FOUND);
        }
        if (klass.optLong("teacherId") == teacherId) {
            // the head teacher stays with the class
            throw new StubServer.Failure(400, INVALID_PARAMETER);
        }
        removeId(klass.getJSONArray("teachers"), teacherId);
        JSONObject chat = chats.get(klass.optLong("chatId"));
        if (chat != null) {
            removeId(chat.getJSONArray("members"), teacherId);
        }
        return new JSONObject().put("_id", teacherId);
    }

    private JSONObject renameStudent(long me, long studentId, String name) throws Exception {
        JSONObject student = need(students, studentId);
        if (!contains(need(classes, student.optLong("classId")).getJSONArray("teachers"), me)) {
            throw new StubServer.Failure(403, NOT_MY_CLASS);
        }
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.Failure(400, INVALID_PARAMETER);
        }
        student.put("name", name.trim());
        return new JSONObject().put("student", studentOut(student));
    }

    private JSONObject myChats(long me, String base) throws JSONException {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        Set<Long> related = new LinkedHashSet<Long>();
        for (JSONObject chat : chats.values()) {
            if (contains(chat.getJSONArray("members"), me)) {
                mine.add(chat);
                related.addAll(chatUsers(chat));
            }
        }
        Collections.sort(mine, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(lastActivity(b), lastActivity(a));
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject chat : mine) {
            out.put(chatOut(chat, base));
        }
        return new JSONObject().put("chats", out).put("users", usersOut(related, base));
    }

    private JSONObject createChat(long me, String name, String icon, String base) throws Exception {
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.Failure(400, INVALID_PARAMETER);
        }
        JSONObject chat = new JSONObject().put("_id", nextId++).put("type", CHAT_PUBLIC).put("name", name.trim())
                .put("owner", me).put("members", new JSONArray().put(me)).put("notiMembers", new JSONArray())
                .put("description", "").put("createAt", System.currentTimeMillis());
        if (icon != null && icon.startsWith("{")) {
            chat.put("icon", new JSONObject(icon));
        }
        chats.put(chat.getLong("_id"), chat);
        return new JSONObject().put("chat", chatOut(chat, base));
    }

    // a chat with its members, as the chat detail answers it
    private JSONObject chatAnswer(JSONObject chat, String base) throws Exception {
        return new JSONObject().put("chat", chatOut(chat, base)).put("users", usersOut(chatUsers(chat), base));
    }

    private JSONObject chatDetail(long me, long chatId, String base) throws Exception {
        JSONObject chat = need(chats, chatId);
        if (chat.optInt("type") != CHAT_PUBLIC && !contains(chat.getJSONArray("members"), me)) {
            throw new StubServer.Failure(403, NOT_CHAT_MEMBER);
        }
        if (chat.optLong("owner") == me) {
            unreadOf(me).getJSONObject("chatApplies").remove(String.valueOf(chatId));
        }
        return chatAnswer(chat, base);
    }

    private JSONObject chatMessageList(long me, long chatId, String base) throws Exception {
        JSONObject chat = need(chats, chatId);
        if (!contains(chat.getJSONArray("members"), me)) {
            throw new StubServer.Failure(403, NOT_CHAT_MEMBER);
        }
        List<JSONObject> list = messagesOfChat(chatId);
        JSONArray out = new JSONArray();
        Set<Long> related = new LinkedHashSet<Long>();
        for (JSONObject message : list) {
            out.put(chatMessageOut(message));
            related.add(message.optLong("user"));
            if (message.has("relatedUsers")) {
                related.addAll(ids(message.getJSONArray("relatedUsers")));
            }
        }
        unreadOf(me).getJSONObject("chats").remove(String.valueOf(chatId));
        return new JSONObject().put("messages", out).put("users", usersOut(related, base));
    }

    private JSONObject addChatMembers(long me, long chatId, StubServer.Params p, String base) throws Exception {
        JSONObject chat = need(chats, chatId);
        JSONArray members = chat.getJSONArray("members");
        if (!contains(members, me)) {
            throw new StubServer.Failure(403, NOT_CHAT_MEMBER);
        }
        int type = chat.optInt("type");
        if (type == CHAT_CLASS) {
            throw new StubServer.Failure(400, BAD_CHAT_TYPE);
        }
        if (type == CHAT_PUBLIC && chat.optLong("owner") != me) {
            throw new StubServer.Failure(403, NOT_CHAT_OWNER);
        }
        List<Long> added = new ArrayList<Long>();
        for (String value : p.getAll("userIds")) {
            for (String id : value.replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (id.isEmpty()) {
                    continue;
                }
                long userId = id(id);
                need(users, userId);
                if (!contains(members, userId) && !added.contains(userId)) {
                    added.add(userId);
                }
            }
        }
        if (added.isEmpty()) {
            throw new StubServer.Failure(400, INVALID_PARAMETER);
        }
        for (long userId : added) {
            members.put(userId);
        }
        if (type == CHAT_SINGLE) {
            // a third member makes a group chat
            chat.put("type", CHAT_MULTIPLE);
        }
        JSONArray related = new JSONArray();
        for (long userId : added) {
            related.put(userId);
        }
        addSystemMessage(chat, me, 1, related);
        return chatAnswer(chat, base);
    }

    // the owner of a group or public chat removes another member
    private JSONObject removeChatMember(long me, long chatId, long userId, String base) throws Exception {
        JSONObject chat = need(chats, chatId);
        JSONArray members = chat.getJSONArray("members");
        if (!contains(members, me)) {
            throw new StubServer.Failure(403, NOT_CHAT_MEMBER);
        }
        if (chat.optInt("type") == CHAT_CLASS || chat.optInt("type") == CHAT_SINGLE) {
            throw new StubServer.Failure(400, BAD_CHAT_TYPE);
        }
        if (chat.optLong("owner") != me) {
            throw new StubServer.Failure(403, NOT_CHAT_OWNER);
        }
        if (userId == me || !contains(members, userId)) {
            throw new StubServer.Failure(400, INVALID_PARAMETER);
        }
        removeId(members, userId);
        removeId(chat.getJSONArray("notiMembers"), userId);
        unreadOf(userId).getJSONObject("chats").remove(String.valueOf(chatId));
        addSystemMessage(chat, me, 2, new JSONArray().put(userId));
        return chatAnswer(chat, base);
    }

    private JSONObject quitChat(long me, long chatId, String base) throws Exception {
        JSONObject chat = need(chats, chatId);
        if (!contains(chat.getJSONArray("members"), me)) {
            throw new StubServer.Failure(403, NOT_CHAT_MEMBER);
        }
        if (chat.optInt("type") == CHAT_CLASS) {
            throw new StubServer.Failure(400, BAD_CHAT_TYPE);
        }
        removeId(chat.getJSONArray("members"), me);
        removeId(chat.getJSONArray("notiMembers"), me);
        addSystemMessage(chat, me, 3, new JSONArray());
        unreadOf(me).getJSONObject("chats").remove(String.valueOf(chatId));
        unreadOf(me).getJSONObject("chatApplies").remove(String.valueOf(chatId));
        return new JSONObject().put("chat", chatOut(chat, base));
    }

    private JSONObject complain(long me, String text) throws Exception {
        if (text == null || text.isEmpty()) {
            throw new StubServer.Failure(400, INVALID_PARAMETER);
        }
        JSONObject complaint = new JSONObject().put("_id", nextId++).put("user", me).put("text", text)
                .put("createAt", System.currentTimeMillis()).put("loves", new JSONArray())
                .put("comments", new JSONArray());
        complaints.put(complaint.getLong("_id"), complaint);
        return new JSONObject().put("complaining", complaintOut(complaint));
    }

    private JSONObject complaintDetail(long complaintId, String base) throws Exception {
        JSONObject complaint = need(complaints, complaintId);
        JSONArray comments = new JSONArray();
        Set<Long> related = new LinkedHashSet<Long>();
        related.add(complaint.optLong("user"));
        JSONArray source = complaint.getJSONArray("comments");
        for (int i = 0; i < source.length(); i++) {
            JSONObject comment = new JSONObject(source.getJSONObject(i).toString()).put("complainingId", complaintId);
            comments.put(comment);
            related.add(comment.optLong("user"));
        }
        return new JSONObject().put("complaining", complaintOut(complaint)).put("comments", comments)
                .put("users", usersOut(related, base));
    }

    private JSONObject questionDetail(long questionId, String base) throws Exception {
        Set<Long> related = new LinkedHashSet<Long>();
        JSONObject out = questionOut(need(questions, questionId), related);
        return new JSONObject().put("question", out).put("users", usersOut(related, base));
    }

    private JSONObject questionList(String base) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>(questions.values());
        sortByCreateAt(list, true);
        JSONArray out = new JSONArray();
        Set<Long> related = new LinkedHashSet<Long>();
        for (JSONObject question : list) {
            out.put(questionOut(question, related));
        }
        return new JSONObject().put("questions", out).put("users", usersOut(related, base));
    }

    private JSONObject worksList(String base) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>(works.values());
        sortByCreateAt(list, true);
        JSONArray out = new JSONArray();
        Set<Long> related = new LinkedHashSet<Long>();
        for (JSONObject item : list) {
            out.put(new JSONObject(item.toString()).put("image", imageOut(item.get("image"), base)));
            related.add(item.optLong("user"));
        }
        return new JSONObject().put("works", out).put("users", usersOut(related, base));
    }

    private JSONObject questionFeeds(long questionId, long userId, String base) throws Exception {
        need(questions, questionId);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject feed : feeds.values()) {
            if (feed.optLong("questionId") == questionId && (userId < 0 || feed.optLong("user") == userId)) {
                list.add(feed);
            }
        }
        sortByCreateAt(list, false);
        JSONArray out = new JSONArray();
        Set<Long> related = new LinkedHashSet<Long>();
        for (JSONObject feed : list) {
            out.put(feed);
            related.add(feed.optLong("user"));
        }
        return new JSONObject().put("feeds", out).put("users", usersOut(related, base));
    }

    private JSONObject myPraises(long me, String base) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject praise : praises.values()) {
            if (praise.optLong("recvUser") == me) {
                list.add(praise);
            }
        }
        sortByCreateAt(list, true);
        JSONArray out = new JSONArray();
        Set<Long> related = new LinkedHashSet<Long>();
        for (JSONObject praise : list) {
            out.put(praise);
            related.add(praise.optLong("sendUser"));
        }
        unreadOf(me).put("praise", new JSONArray());
        return new JSONObject().put("praises", out).put("users", usersOut(related, base));
    }

    // ---------------------------------------------------------------- answers

    private JSONObject imageOut(Object image, String base) throws JSONException {
        if (image instanceof JSONObject) {
            return (JSONObject) image;
        }
        String name = String.valueOf(image);
        String url = name.startsWith("http") ? name : base + "/res/" + name;
        int[] size = imageSizes.containsKey(name) ? imageSizes.get(name) : new int[]{-1, -1};
        return new JSONObject().put("url", url).put("midUrl", url).put("thumbUrl", url)
                .put("width", size[0]).put("height", size[1]);
    }

    private JSONObject userOut(JSONObject user, String base) throws JSONException {
        JSONObject out = new JSONObject(user.toString());
        out.remove("password");
        long id = user.optLong("_id");
        if (user.has("icon")) {
            out.put("icon", imageOut(user.get("icon"), base));
        }
        JSONArray classList = new JSONArray();
        for (JSONObject klass : classesOf(id)) {
            classList.put(klassOut(klass));
        }
        out.put("classes", classList);
        JSONArray kids = new JSONArray();
        for (JSONObject student : students.values()) {
            if (student.optLong("parent") == id) {
                JSONObject klass = classes.get(student.optLong("classId"));
                kids.put(new JSONObject().put("kidId", student.optLong("_id")).put("kidName", student.optString("name"))
                        .put("classId", student.optLong("classId")).put("who", student.optString("who"))
                        .put("className", klass == null ? "" : klass.optString("name")));
            }
        }
        out.put("kids", kids);
        JSONObject current = classes.get(user.optLong("classId"));
        if (current != null) {
            out.put("className", current.optString("name"));
        }
        out.put("schoolName", school.optString("name"));
        out.put("area", school.optString("area"));
        if (user.optInt("type") == TYPE_TEACHER) {
            out.put("teacherRanking", ranking());
        }
        return out;
    }

    private JSONArray usersOut(Iterable<Long> ids, String base) throws JSONException {
        JSONArray out = new JSONArray();
        Set<Long> seen = new LinkedHashSet<Long>();
        for (long id : ids) {
            JSONObject user = users.get(id);
            if (user != null && seen.add(id)) {
                out.put(userOut(user, base));
            }
        }
        return out;
    }

    private JSONObject klassOut(JSONObject klass) throws JSONException {
        return new JSONObject().put("_id", klass.optLong("_id")).put("name", klass.optString("name"))
                .put("schoolName", klass.optString("schoolName", school.optString("name")))
                .put("members", new JSONArray(classMembers(klass)))
                .put("area", school.optString("area")).put("teacherId", klass.optLong("teacherId"))
                .put("chatId", klass.optLong("chatId")).put("createAt", klass.optLong("createAt"));
    }

    private JSONObject studentOut(JSONObject student) throws JSONException {
        return new JSONObject().put("_id", student.optLong("_id")).put("name", student.optString("name"))
                .put("classId", student.optLong("classId")).put("createAt", student.optLong("createAt"));
    }

    private JSONObject messageOut(JSONObject message, String base) throws JSONException {
        JSONObject out = new JSONObject(message.toString());
        JSONArray images = new JSONArray();
        JSONArray source = message.getJSONArray("images");
        for (int i = 0; i < source.length(); i++) {
            images.put(imageOut(source.get(i), base));
        }
        out.put("images", images);
        JSONArray comments = message.getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            comments.getJSONObject(i).put("messageId", message.optLong("_id"));
        }
        out.put("comments", comments);
        out.put("commentCount", comments.length());
        return out;
    }

    /** The question with its answerers; they and the asker are added to related. */
    private JSONObject questionOut(JSONObject question, Set<Long> related) throws JSONException {
        Set<Long> answerers = new LinkedHashSet<Long>();
        for (JSONObject feed : feeds.values()) {
            if (feed.optLong("questionId") == question.optLong("_id") && feed.optInt("type") == 0) {
                answerers.add(feed.optLong("user"));
            }
        }
        related.addAll(answerers);
        related.add(question.optLong("user"));
        return new JSONObject(question.toString()).put("answerers", new JSONArray(answerers));
    }

    private JSONObject chatOut(JSONObject chat, String base) throws JSONException {
        JSONObject out = new JSONObject(chat.toString());
        if (chat.has("icon")) {
            out.put("icon", imageOut(chat.get("icon"), base));
        }
        if (chat.optInt("type") == CHAT_SINGLE) {
            out.put("singleChatMembers", chat.getJSONArray("members"));
        }
        List<JSONObject> list = messagesOfChat(chat.optLong("_id"));
        if (!list.isEmpty()) {
            out.put("lastMessage", chatMessageOut(list.get(list.size() - 1)));
        }
        return out;
    }

    private JSONObject chatMessageOut(JSONObject message) throws JSONException {
        JSONObject out = new JSONObject(message.toString());
        JSONObject user = users.get(message.optLong("user"));
        out.put("username", user == null ? "" : user.optString("name"));
        return out;
    }

    private JSONObject complaintOut(JSONObject complaint) throws JSONException {
        JSONObject out = new JSONObject(complaint.toString());
        out.put("commentCount", complaint.getJSONArray("comments").length());
        out.remove("comments");
        return out;
    }

    private JSONObject ranking() throws JSONException {
        JSONArray items = new JSONArray();
        int rank = 1;
        for (JSONObject teacher : rankedTeachers()) {
            items.put(new JSONObject().put("uid", teacher.optLong("_id")).put("ranking", rank++)
                    .put("coin", teacher.optInt("coin")));
        }
        return new JSONObject().put("scope", school.optString("name")).put("users", items);
    }

    // ---------------------------------------------------------------- state helpers

    private List<JSONObject> rankedTeachers() {
        List<JSONObject> teachers = new ArrayList<JSONObject>();
        for (JSONObject user : users.values()) {
            if (user.optInt("type") == TYPE_TEACHER) {
                teachers.add(user);
            }
        }
        Collections.sort(teachers, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(b.optInt("coin"), a.optInt("coin"));
            }
        });
        return teachers;
    }

    /** Classes a user teaches or has a kid in. */
    private List<JSONObject> classesOf(long userId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject klass : classes.values()) {
            if (classMembers(klass).contains(userId)) {
                list.add(klass);
            }
        }
        return list;
    }

    /** Teachers, then parents of the class's students. */
    private List<Long> classMembers(JSONObject klass) {
        List<Long> ids = new ArrayList<Long>();
        try {
            ids.addAll(ids(klass.getJSONArray("teachers")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (JSONObject student : studentsOf(klass.optLong("_id"))) {
            long parent = student.optLong("parent", -1);
            if (parent > 0 && !ids.contains(parent)) {
                ids.add(parent);
            }
        }
        return ids;
    }

    private List<JSONObject> studentsOf(long classId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject student : students.values()) {
            if (student.optLong("classId") == classId) {
                list.add(student);
            }
        }
        return list;
    }

    private Set<Long> messageUsers(JSONObject message) throws JSONException {
        Set<Long> ids = new LinkedHashSet<Long>();
        ids.add(message.optLong("user"));
        JSONArray comments = message.getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            ids.add(comments.getJSONObject(i).optLong("user"));
        }
        ids.addAll(ids(message.getJSONArray("loves")));
        ids.addAll(ids(message.getJSONArray("participants")));
        return ids;
    }

    private Set<Long> chatUsers(JSONObject chat) throws JSONException {
        Set<Long> ids = new LinkedHashSet<Long>(ids(chat.getJSONArray("members")));
        ids.add(chat.optLong("owner"));
        for (JSONObject message : messagesOfChat(chat.optLong("_id"))) {
            ids.add(message.optLong("user"));
        }
        return ids;
    }

    private List<JSONObject> messagesOfChat(long chatId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject message : chatMessages.values()) {
            if (message.optLong("chatId") == chatId) {
                list.add(message);
            }
        }
        sortByCreateAt(list, false);
        return list;
    }

    private long lastActivity(JSONObject chat) {
        List<JSONObject> list = messagesOfChat(chat.optLong("_id"));
        return list.isEmpty() ? chat.optLong("createAt") : list.get(list.size() - 1).optLong("createAt");
    }

    private void addSystemMessage(JSONObject chat, long me, int type, JSONArray relatedUsers) throws JSONException {
        long chatId = chat.getLong("_id");
        JSONObject message = new JSONObject().put("_id", nextId++).put("chatId", chatId).put("user", me)
                .put("type", type).put("mediaType", 0).put("content", "").put("relatedUsers", relatedUsers)
                .put("createAt", System.currentTimeMillis());
        chatMessages.put(message.getLong("_id"), message);
        for (long member : ids(chat.getJSONArray("members"))) {
            if (member != me) {
                JSONObject counts = unreadOf(member).getJSONObject("chats");
                counts.put(String.valueOf(chatId), counts.optInt(String.valueOf(chatId)) + 1);
            }
        }
    }

    private JSONObject unreadOf(long userId) throws JSONException {
        String key = String.valueOf(userId);
        JSONObject u = unread.optJSONObject(key);
        if (u == null) {
            u = new JSONObject();
            unread.put(key, u);
        }
        if (!u.has("home")) u.put("home", new JSONArray());
        if (!u.has("praise")) u.put("praise", new JSONArray());
        if (!u.has("chats")) u.put("chats", new JSONObject());
        if (!u.has("chatApplies")) u.put("chatApplies", new JSONObject());
        return u;
    }

    private static JSONObject need(Map<Long, JSONObject> map, long id) throws StubServer.Failure {
        JSONObject item = map.get(id);
        if (item == null) {
            throw new StubServer.Failure(404, OBJECT_NOT_FOUND);
        }
        return item;
    }

    private static long id(String text) throws StubServer.Failure {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new StubServer.Failure(400, INVALID_PARAMETER);
        }
    }

    private static long longParam(StubServer.Params p, String name, long fallback) throws StubServer.Failure {
        String value = p.get(name);
        return value == null || value.isEmpty() ? fallback : id(value);
    }

    private static List<Long> ids(JSONArray array) {
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.optLong(i));
        }
        return ids;
    }

    private static boolean contains(JSONArray array, long id) {
        return ids(array).contains(id);
    }

    private static void removeId(JSONArray array, long id) {
        for (int i = array.length() - 1; i >= 0; i--) {
            if (array.optLong(i) == id) {
                array.remove(i);
            }
        }
    }

    private static void sortByIdDesc(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("_id"), a.optLong("_id"));
            }
        });
    }

    private static void sortByCreateAt(List<JSONObject> list, final boolean newestFirst) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int order = Long.compare(a.optLong("createAt"), b.optLong("createAt"));
                return newestFirst ? -order : order;
            }
        });
    }
}
