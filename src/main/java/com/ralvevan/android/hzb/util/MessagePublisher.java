/*
 * Publishes a message by first uploading the draft's local images that are not yet uploaded, one
 * at a time, then sending the message with all uploaded images serialized as a JSON array. The
 * first images.size() draft images are taken as the ones already uploaded, which lets a failed
 * publish resume where it stopped. When an upload or the send fails with ApiException, or the
 * network is down before an upload, images newly uploaded in this call are saved to the draft
 * before the error is rethrown.
 */
package com.ralvevan.android.hzb.util;

import com.ralvevan.android.hzb.database.DraftDao;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.error.ErrorCodes;
import com.ralvevan.android.hzb.image.BitmapUtils;
import com.ralvevan.android.hzb.image.LocalImage;
import com.ralvevan.android.hzb.image.RemoteImage;
import com.ralvevan.android.hzb.task.ImageTasks;
import com.ralvevan.android.hzb.task.SendMessageTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MessagePublisher {

  public interface ProgressListener {
    void onProgress(long progress, long total);
  }

  public static void publishMessage(Message message,
                                    ProgressListener listener) throws Throwable {
    final int type = message.type;
    final boolean topped = message.isTopped();
    final boolean sendsms = message.isSendsms();
    final long classId = message.classId;
    final String text = message.text;
    final String title = message.title;
    String imagesJson = null;

    // Set after the first successful upload in this call; the draft is saved only then, so a
    // failure before any new upload leaves it unchanged.
    boolean shouldUpdate = false;
    // Try upload images
    List<RemoteImage> remoteImages = null;
    if (message.draftImages != null) {
      remoteImages = new ArrayList<RemoteImage>();
      if (message.images != null) {
        remoteImages.addAll(message.images);
      }
      // start from current size
      final int startIndex = remoteImages.size();
      // For example, with 2 uploaded and 5 draft images, indices 2, 3 and 4 are uploaded and
      // progress reports 3/5, 4/5, 5/5.
      for (int i = startIndex; i < message.draftImages.size(); i++) {
        LocalImage image = message.draftImages.get(i);
        // No network: keep the uploaded images in the draft and fail
        if (!NetworkUtils.isConnected()) {
          if (shouldUpdate) {
            DraftDao.updateImagesOfDraft(message, remoteImages);
          }
          throw new ApiException(ErrorCodes.ERROR_OTHER, null);
        }
        // Compress image
        String compressed = BitmapUtils.compressImageFile(image.path);
        ImageTasks.ImageUploadTask task =
                new ImageTasks.ImageUploadTask(compressed == null ? image.path : compressed, null);
        try {
          task.executeSync();
          RemoteImage remoteImage = task.getResult();
          remoteImages.add(remoteImage);
          shouldUpdate = true;
        } catch (ApiException e) {
          e.printStackTrace();
          if (shouldUpdate) {
            DraftDao.updateImagesOfDraft(message, remoteImages);
          }
          throw e;
        }
        // Report progress
        if (listener != null) {
          listener.onProgress(i + 1, message.draftImages.size());
        }
      }
    }
    // Stays null, and imagesJson with it, when the message has no draft image list.
    if (remoteImages != null) {
      JSONArray array = new JSONArray();
      for (RemoteImage image : remoteImages) {
        array.put(image.toJSONObject());
      }
      imagesJson = array.toString();
    }

    // -1 is sent when the message has no date.
    long messageTime = -1;
    if (message.messageDate != null) {
      messageTime = message.messageDate.getTimeInMillis();
    }

    // Publish message
    SendMessageTask task = new SendMessageTask(title,
            message.draftId,
            type,
            topped,
            sendsms,
            classId,
            text,
            imagesJson,
            messageTime,
            null);
    task.setFullBackground(true);
    try {
      // Only an ApiException saves the uploaded images to the draft; after a successful send the
      // draft is not touched here.
      task.executeSync();
    } catch (ApiException e) {
      if (shouldUpdate) {
        DraftDao.updateImagesOfDraft(message, remoteImages);
      }
      throw e;
    }
  }
}
