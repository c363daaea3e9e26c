/*
 * Handler that holds messages while paused and replays them on resume, so processMessage runs only
 * while not paused. While paused it keeps at most one message per what value, the first to arrive,
 * and drops later ones with the same what. resume re-sends the held messages in arrival order
 * through sendMessage, so each passes through handleMessage again.
 */
package com.letv.tvos.paysdk.appmodule.pay;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

public abstract class QueuingHandler extends Handler {

    final PayFragment fragment;

    public QueuingHandler(PayFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 暂停时缓存的消息队列，用于pause
     */
    final Vector<Message> pendingMessages = new Vector<>();

    // 记录当前是否已经pause了
    private boolean paused;

    /**
     * 表示已经可以正常显示Dialog了，将队列中的消息重新发出
     */
    public final void resume() {

        paused = false;

        // 将队列中的消息一条一条取出，并发出
        while (pendingMessages.size() > 0) {
            Message msg = pendingMessages.elementAt(0);
            pendingMessages.removeElementAt(0);
            // If pause is called again before these are handled, they are held again.
            sendMessage(msg);
        }

    }

    /**
     * 表示当前fragment所在的activity将要pause，此时显示Dialog可能发生异常
     */
    public final void pause() {
        paused = true;
    }

    protected abstract void processMessage(Message msg);

    /**
     * 处理消息，如果当前页面pause了，就将消息扔到消息队列中，否则就直接处理
     */
    public final void handleMessage(Message msg) {
        // 如果已经pause了，则存到队列里面；队列里面不能已经有了相同消息
        if (paused) {
            boolean found = false;
            for (Message m : pendingMessages) {
                if (m.what == msg.what) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                Message newMsg = new Message();
                // A copy is stored because the looper recycles the delivered Message once
                // handleMessage returns.
                newMsg.copyFrom(msg);
                pendingMessages.add(newMsg);
            }
        } else {
            processMessage(msg);
        }
    }

}
