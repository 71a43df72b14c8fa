/*
 * Builds a composite chat avatar by drawing up to four members' thumbnails as circles on a
 * 144-pixel square and saving the result as a JPEG file. generateIcon collects the member icon
 * URLs and names the output through getIconPathForChat, from a hash of those URLs. If the chat's
 * stored file has that same name, it is reused; otherwise the stale file is deleted and a new icon
 * is drawn. createLayout computes the circle positions for each member count and caches them.
 */
package com.ralvevan.android.hzb.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;

import com.c.a.b.h;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.Chat;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ChatIconGenerator {

    private static final int ICON_SIZE = 144;
    private static final int MAX_MEMBERS = 4;
    private static final int PLACEHOLDER_COLOR = 0xffcccccc;
    /**
     * Filled with the chat id and the hash name, for example chat 42 gives "42.<hash>.icon".
     */
    private static final String ICON_FILE_FORMAT = "%d.%s.icon";

    private static final h iconHasher = new h();

    private static class IconLayout {
        float radius;
        RectF[] slots;

        int getRadius() {
            return (int)Math.floor(radius);
        }
    }

    /**
     * Keyed by member count, 1 to 4. Each layout is built once and then shared, so callers must
     * not change its rectangles.
     */
    private static final SparseArray<IconLayout> layoutCache = new SparseArray<IconLayout>(MAX_MEMBERS);

    private static IconLayout createLayout(final int count) {
        if (count < 1) {
            return null;
        }

        // Counts above four use the four-circle layout; a count below one has already returned
        // null.
        final int actualCount = count > MAX_MEMBERS ? MAX_MEMBERS : count;

        IconLayout layout = layoutCache.get(actualCount);
        if (layout == null) {
            layout = new IconLayout();

            final int halfSize = ICON_SIZE / 2;
            if (actualCount == 4) {
                // Four circles of radius r touch in a 2x2 grid and fit inside the icon's inscribed
                // circle: r(√2+1) = 72, so r = (√2−1)·72 ≈ 29.8. Slots span 72 ± 59.6, that is
                // about 12.4 to 131.6.
                layout.radius = (float)((Math.sqrt(2.0) - 1) * halfSize);
                float min = halfSize - layout.radius * 2;
                float max = halfSize + layout.radius * 2;
                layout.slots = new RectF[MAX_MEMBERS];
                layout.slots[0] = new RectF(min, min, halfSize, halfSize);
                layout.slots[1] = new RectF(halfSize, min, max, halfSize);
                layout.slots[2] = new RectF(min, halfSize, halfSize, max);
                layout.slots[3] = new RectF(halfSize, halfSize, max, max);
            } else if (actualCount == 3) {
                float sqrt3 = (float)Math.sqrt(3.0);
                // Three touching circles, one on top and two below. Centres are 2r apart, and the
                // rows are r√3 apart. With r = (2√3−3)·72 ≈ 33.4, the group spans x ≈ 5.2 to 138.8
                // and y from 0 to about 124.7.
                layout.radius = (2 * sqrt3 - 3) * halfSize;
                layout.slots = new RectF[3];
                layout.slots[0] = new RectF(halfSize - layout.radius, 0,
                        halfSize + layout.radius, layout.radius * 2);
                layout.slots[1] = new RectF(halfSize - layout.radius * 2, layout.radius * sqrt3,
                        halfSize, layout.radius * (sqrt3 + 2));
                layout.slots[2] = new RectF(halfSize, layout.radius * sqrt3,
                        halfSize + layout.radius * 2, layout.radius * (sqrt3 + 2));
            } else if (actualCount == 2) {
                // Two circles of radius 36 sit side by side across the full width, centred
                // vertically (y from 36 to 108).
                layout.radius = halfSize / 2.0f;
                layout.slots = new RectF[2];
                layout.slots[0] = new RectF(0, halfSize - layout.radius,
                        halfSize, halfSize + layout.radius);
                layout.slots[1] = new RectF(halfSize, halfSize - layout.radius,
                        halfSize * 2, halfSize + layout.radius);
            } else if (actualCount == 1) {
                // A single circle fills the whole 144x144 square.
                layout.radius = halfSize;
                layout.slots = new RectF[1];
                layout.slots[0] = new RectF(0, 0, halfSize * 2, halfSize * 2);
            }

            layoutCache.put(actualCount, layout);
        }

        return layout;
    }

    public static String getIconPathForChat(long chatId, List<String> urls) {
        // The member-count prefix tells apart lists that join to the same text. For example, ["a",
        // ""] hashes "2-a", while ["a"] hashes "1-a".
        String sourceForHash = String.valueOf(urls.size()) + "-";
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                sourceForHash += url;
            }
        }

        String iconName = iconHasher.generate(sourceForHash);
        // If the hash comes back empty, a timestamp is used, so that name will not match on a
        // later call and the icon will be redrawn.
        if (TextUtils.isEmpty(iconName)) {
            iconName = String.valueOf(System.currentTimeMillis());
        }

        return StorageUtils.getChatIconDir() + File.separator + String.format(ICON_FILE_FORMAT, chatId, iconName);
    }

    public static String generateIcon(Chat chat) {
        // Only group-style chats get a generated icon; single and public chats return null.
        if (chat == null || chat.type == Chat.TYPE_SINGLE || chat.type == Chat.TYPE_PUBLIC) {
            // not applied
            return null;
        }

        // Only the first four members are drawn, and a chat with no members gets no layout, so it
        // returns null.
        final int actualSize = Math.min(MAX_MEMBERS, chat.members.size());
        final IconLayout layout = createLayout(actualSize);
        if (layout == null) {
            return null;
        }

        // collect the user icon urls
        List<String> userIconUrls = new ArrayList<String>(actualSize);
        for (int i = 0; i < actualSize; ++i) {
            User user = UserDao.getUserById(chat.members.get(i));
            // A member without a record or icon still adds an empty URL, so every slot keeps an
            // entry at the same index.
            String url = "";
            if (user != null && user.icon != null) {
                url = user.icon.getUrl(RemoteImage.THUMB_INDEX);
            }
            userIconUrls.add(url);
        }

        // generate file name for chat icon
        String iconPath = getIconPathForChat(chat._id, userIconUrls);
        boolean iconPathExists = false;
        if (!TextUtils.isEmpty(chat.generatedIconPath)) {
            File file = new File(chat.generatedIconPath);
            iconPathExists = file.exists();
            // An existing file with the same hash-based name means the member icons are unchanged,
            // so it is reused. An existing file with a different name is deleted before the new
            // icon is drawn.
            if (iconPathExists) {
                if (iconPath.equals(chat.generatedIconPath)) {
                    return iconPath;
                }
                // this icon file should be deleted
                file.delete();
            }
        }

        // try to create the icon
        FileOutputStream fos = null;
        try {
            // ARGB_8888 keeps transparency, which the oval masking needs until the background is
            // filled in.
            Bitmap result = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(result);

            for (int i = 0; i < actualSize; ++i) {
                final RectF slot = layout.slots[i];

                // Each avatar is requested at the slot diameter in both dimensions.
                Bitmap source = ImageLoader.loadBitmapSync(
                        userIconUrls.get(i),
                        R.drawable.ic_default_user_icon,
                        layout.getRadius() * 2,
                        layout.getRadius() * 2);
                // The source rectangle covers the whole bitmap, so the avatar is scaled to fit the
                // slot.
                Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(PLACEHOLDER_COLOR);
                // The grey oval is drawn first. The SRC_IN bitmap draw that follows then keeps
                // only the pixels that land on already-painted areas, which clips the avatar to
                // the circle.
                canvas.drawOval(slot, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(source, rect, slot, paint);
            }

            Paint paint = new Paint();
            // DST_OVER paints the grey only behind what is already drawn. This fills the space
            // outside the circles without covering the avatars.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            paint.setColor(PLACEHOLDER_COLOR);
            canvas.drawRect(0, 0, ICON_SIZE, ICON_SIZE, paint);

            fos = new FileOutputStream(new File(iconPath));
            result.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (Throwable t) {
            // Any Throwable, including an OutOfMemoryError from allocating the bitmap, ends with
            // null and no icon path.
            com.c.a.g.d.e("Failed to create icon", t);
            return null;
        } finally {
            com.c.a.g.c.closeQuietly(fos);
        }

        return iconPath;
    }

    private ChatIconGenerator() {}
}
