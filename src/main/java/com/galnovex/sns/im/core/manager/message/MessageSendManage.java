/*
 * Runs message sends and resends one at a time on a single daemon worker thread fed by a bounded
 * queue. send and resend wrap their arguments in a Runnable, restart the worker if the manager was
 * shut down, and offer the task without blocking; a full queue rejects it. The worker takes tasks
 * in order, chooses a MessageSender by content type through createMessageSender and runs it. It
 * logs any RuntimeException, so one failing task does not end the loop. shunDown and startUp share
 * the done flag and the executeThread reference, and together these decide when a worker loop
 * exits.
 */
package com.galnovex.sns.im.core.manager.message;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.manager.message.sender.CommMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.MessageSender;
import com.galnovex.sns.im.core.manager.message.sender.common.CustomMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.common.ShareMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.common.TextMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.common.VoipMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.media.AudioMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.media.FileMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.media.ImageMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.media.LocationMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.media.VideoMessageSender;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.log.YYIMLogger;

import java.util.concurrent.ArrayBlockingQueue;

public class MessageSendManage {
    public static final String TAG = MessageSendManage.class.getSimpleName();
    /**
     * Queue capacity: at most 100 tasks can wait, so a 101st offer made before the worker takes
     * any task is rejected.
     */
    public static final int MAX_UPLOAD_SIZE = 100;
    private static MessageSendManage instance;

    private ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(MAX_UPLOAD_SIZE);
    /**
     * Volatile so the worker thread sees the write from shunDown without taking the lock.
     */
    private volatile boolean done = false;

    /**
     * The constructor only creates the worker thread; startUp starts it. The thread is a daemon,
     * so a worker waiting on the queue does not keep the process alive.
     */
    private MessageSendManage() {
        executeThread = new Thread("MessageSendManage") {
            @Override
            public void run() {
                executeUpload(this);
            }
        };
        executeThread.setDaemon(true);
    }

    public static synchronized MessageSendManage getInstance() {
        if (instance == null) {
            instance = new MessageSendManage();
            // Starts the worker only on the first creation. getInstance is synchronized, so only
            // one worker is started.
            instance.startUp();
        }
        return instance;
    }

    /**
     * The task is queued rather than run here, so the callback fires later on the worker thread.
     * chatGroupId, content and chatType reach the sender unchanged.
     */
    public void send(String chatGroupId, YYMessageContent content, String chatType, YYIMCallBack ymCallBack) {
        // After shunDown, done stays true and startUp creates and starts a fresh worker thread.
        if (this.isShunDown()) {
            this.startUp();
        }

        if (!this.addRunnable(new SendMessage(chatGroupId, content, chatType, ymCallBack)) && ymCallBack != null) {
            ymCallBack.onError(-1, "消息到达最大限制数量" + MAX_UPLOAD_SIZE);
        }
    }

    public void resend(YYMessage yyMessage) {
        if (this.isShunDown()) {
            this.startUp();
        }

        // ResendMessage carries no callback, so nothing is reported to the caller from this path.
        this.addRunnable(new ResendMessage(yyMessage));
    }

    /**
     * Returns false and logs when the queue is full; send then reports the error to its callback,
     * while resend leaves the message as it was.
     */
    public boolean addRunnable(Runnable runnable) {
        boolean result = true;
        if (!queue.offer(runnable)) {
            YYIMLogger.d(TAG, "消息到达最大限制数量" + MAX_UPLOAD_SIZE);
            result = false;
        }
        return result;
    }

    public synchronized void shunDown() {
        // Clearing instance makes the next getInstance build a new manager with its own thread. A
        // worker waiting in take is interrupted so it sees done and exits.
        done = true;
        instance = null;
        executeThread.interrupt();
    }

    public boolean isShunDown() {
        return done;
    }

    /**
     * Written by startUp under the lock and compared by the worker loop; a worker whose own thread
     * no longer matches this reference stops.
     */
    private Thread executeThread;

    /**
     * When done is set, a fresh thread replaces the old one and done is cleared, so the old worker
     * fails its executeThread check and exits. Only a NEW thread is started, which lets repeated
     * calls skip the start; calling start on a running thread would throw
     * IllegalThreadStateException.
     */
    public synchronized void startUp() {
        if (done) {
            executeThread = new Thread("MessageSendManage") {
                @Override
                public void run() {
                    executeUpload(this);
                }
            };
            executeThread.setDaemon(true);
            done = false;
        }
        if (executeThread.getState() == Thread.State.NEW) {
            executeThread.start();
        }
    }

    private void executeUpload(Thread thisThread) {
        // Both exit conditions are checked before each take: shutdown, or replacement by a newer
        // thread.
        while (!done && executeThread == thisThread) {
            Runnable runnable = nextUpload();
            if (runnable != null) {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    YYIMLogger.d(TAG, e);
                }
            }
        }
    }

    /**
     * take waits until a task is queued. An interrupt from shunDown makes this method return null,
     * and the loop then sees done and ends.
     */
    private Runnable nextUpload() {
        if (done) {
            return null;
        }

        Runnable runnable = null;

        try {
            // The queue is FIFO, so tasks run in the order send and resend offered them.
            runnable = queue.take();
        } catch (InterruptedException e) {
            YYIMLogger.d(TAG, e);
        }

        return runnable;
    }


    /**
     * 按消息内容类型选择发送器
     *
     * @param MessageContentType 消息内容类型
     * @return 对应的发送器
     */
    public static MessageSender createMessageSender(int MessageContentType) {
        MessageSender sender;
        switch (MessageContentType) {
            case YYMessage.CONTENT_TEXT:
                sender = new TextMessageSender();
                break;
            case YYMessage.CONTENT_LOCATION:
                sender = new LocationMessageSender();
                break;
            case YYMessage.CONTENT_IMAGE:
                sender = new ImageMessageSender();
                break;
            case YYMessage.CONTENT_MICROVIDEO:
                sender = new VideoMessageSender();
                break;
            case YYMessage.CONTENT_FILE:
                sender = new FileMessageSender();
                break;
            case YYMessage.CONTENT_AUDIO:
                sender = new AudioMessageSender();
                break;
            case YYMessage.CONTENT_CUSTOM:
                sender = new CustomMessageSender();
                break;
            case YYMessage.CONTENT_SHARE:
                sender = new ShareMessageSender();
                break;
            case YYMessage.CONTENT_VOIP:
                sender = new VoipMessageSender();
                break;
            default:
                sender = new CommMessageSender();
                break;

        }
        return sender;
    }

    private class SendMessage implements Runnable {

        private final String chatGroupId;
        private final YYMessageContent content;
        private final String chatType;
        private final YYIMCallBack ymCallBack;

        public SendMessage(String chatGroupId, YYMessageContent content, String chatType, YYIMCallBack ymCallBack) {
            this.chatGroupId = chatGroupId;
            this.content = content;
            this.chatType = chatType;
            this.ymCallBack = ymCallBack;
        }

        @Override
        public void run() {
            // Each task builds its own sender, so the message and callback that sender stores
            // never mix with another task's.
            MessageSender sender = createMessageSender(content.getType());
            sender.send(chatGroupId, content, chatType, ymCallBack);
        }
    }

    private class ResendMessage implements Runnable {

        private final YYMessage yyMessage;

        public ResendMessage(YYMessage yyMessage) {
            this.yyMessage = yyMessage;
        }

        @Override
        public void run() {
            // The sender is chosen from the stored message's own type.
            MessageSender sender = createMessageSender(yyMessage.getType());
            sender.resend(yyMessage);
        }
    }
}
