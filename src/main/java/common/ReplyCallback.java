/*
 * Records a single reply: send stores it and marks the callback as replied, and a second send
 * replaces the stored reply. Because the constructor can already set replied to true, that flag
 * alone does not prove send ran.
 */
package common;

/**
 * Takes the reply that a call sends back for its owner: the instance manager's host call replies
 * through it, and each TrackHolder gives one to its ChunkLoader.
 */
public class ReplyCallback {
    public final Object owner;
    public final Object source;
    public final int kind;
    public boolean replied;
    public Object reply;

    public ReplyCallback(Object owner, Object source, int kind, boolean replied) {
        this.owner = owner;
        this.source = source;
        this.kind = kind;
        this.replied = replied;
    }

    public void send(Object reply) {
        this.reply = reply;
        this.replied = true;
    }
}
