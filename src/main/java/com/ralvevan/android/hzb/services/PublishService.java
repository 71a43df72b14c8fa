/*
 * Runs on IntentService's worker thread: each start() queues an intent, and onHandleIntent reads
 * every message with pending or error status and sends them in order. A failure never ends the
 * loop. Each draft's outcome is written to its status and saved through DraftDao before the next
 * draft starts.
 */
package com.ralvevan.android.hzb.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.ralvevan.android.hzb.database.DbFacade;
import com.ralvevan.android.hzb.database.DraftDao;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.util.MessagePublisher;

import java.util.Arrays;
import java.util.List;

/**
 * Publishes the pending drafts, and retries the failed ones, one by one on a background thread,
 * marks each published or failed, and stops itself when none is left.
 */
public class PublishService extends IntentService {

    /**
     * A start while the service is busy is queued behind the running intent.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, PublishService.class));
    }

    public PublishService() {
        super("PublishService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both pending and error statuses are selected in one query, so drafts marked with the
        // error status by an earlier run are read again.
        List<Message> drafts = DbFacade.getAll(com.c.a.c.c.f.from(Message.class)
                .where("publishStatus", "IN", Arrays.asList(Message.STATUS_PENDING, Message.STATUS_ERROR)));
        for (Message draft : drafts) {
            try {
                // Drafts are sent one at a time; the next begins only after this call returns or
                // throws.
                MessagePublisher.publishMessage(draft, null);
                draft.status = Message.STATUS_PUBLISHED;
            } catch (Throwable e) {
                com.c.a.g.d.w(e);
                draft.status = Message.STATUS_ERROR;
            }
            // Saved whatever the outcome, so the stored status matches the last attempt.
            DraftDao.insertOrUpdate(draft);
        }
    }
}
