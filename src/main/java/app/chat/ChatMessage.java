package app.chat;

/**
 * One message of the open chat, as the chat screen lists it: its ChatHistory row id, the time it
 * was sent (milliseconds, also its key), who sent it, its text or attachment URL, its delivery
 * status and chat type, and whether a day header goes above it.
 */
public class ChatMessage {
    public int messageId;
    public long timestamp;
    public boolean isRead;
    public String sender;
    public boolean isSeen;
    public String text;
    public boolean hasAttachment;
    public int status;
    public int chatType;
    public boolean showDate;

    public ChatMessage(int messageId, long timestamp, boolean isRead, String sender, boolean isSeen,
                       String text, boolean hasAttachment, int status, int chatType, boolean showDate) {
        this.messageId = messageId;
        this.timestamp = timestamp;
        this.isRead = isRead;
        this.sender = sender;
        this.isSeen = isSeen;
        this.text = text;
        this.hasAttachment = hasAttachment;
        this.status = status;
        this.chatType = chatType;
        this.showDate = showDate;
    }
}
