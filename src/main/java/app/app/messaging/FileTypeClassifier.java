package app.app.messaging;

import app.chat.ChatMessage;
import app.logging.AppLogger;

import java.util.ArrayList;

/**
 * The chat screens' shared state (getInstance()): the open chat's name (chatName), its code
 * (chatCode), the member list of an open group ("" for a one-to-one chat, groupMembers), the chat
 * kind (chatKind) and the messages shown (messages); and the file-type rules of attachments.
 */
public final class FileTypeClassifier {
    public static FileTypeClassifier instance;
    public String chatName;
    public String chatCode;
    public String groupMembers;
    public final Object chatKind;
    public final ArrayList<ChatMessage> messages;

    /**
     * Builds the getInstance object: no chat open yet.
     */
    public FileTypeClassifier() {
        this.chatName = "";
        this.chatCode = "";
        this.groupMembers = "";
        this.chatKind = "direct";
        this.messages = new ArrayList();
    }

    /**
     * Takes the text after the last "." in the file name, compared ignoring case. For example,
     * "/x/Clip.MP4" gives ".MP4", so the result is "Video". A name with no dot, an unknown
     * extension, or an exception such as null input gives "".
     */
    public static String classify(String str) {
        try {
            String lowerCase = getFileName(str);
            String substring = lowerCase.contains(".") ? lowerCase.substring(lowerCase.lastIndexOf(".")) : "";
            if (substring.equalsIgnoreCase(".3gp") || substring.equalsIgnoreCase(".mkv") || substring.equalsIgnoreCase(".mp4") || substring.equalsIgnoreCase(".avi") || substring.equalsIgnoreCase(".flv") || substring.equalsIgnoreCase(".webm") || substring.equalsIgnoreCase(".ts")) {
                return "Video";
            }
            if (substring.equalsIgnoreCase(".pdf") || substring.equalsIgnoreCase(".doc") || substring.equalsIgnoreCase(".docx") || substring.equalsIgnoreCase(".xls") || substring.equalsIgnoreCase(".xlsx") || substring.equalsIgnoreCase(".txt") || substring.equalsIgnoreCase(".xml") || substring.equalsIgnoreCase(".apk")) {
                return "Files";
            }
            if (substring.equalsIgnoreCase(".jpg") || substring.equalsIgnoreCase(".jpeg") || substring.equalsIgnoreCase(".png") || substring.equalsIgnoreCase(".gif") || substring.equalsIgnoreCase(".webp")) {
                return "Image";
            }
            return "";
        } catch (Exception e) {
            AppLogger.logException("fileType", e, FileTypeClassifier.class.getSimpleName(), true);
            return "";
        }
    }

    /**
     * With no "/", lastIndexOf gives -1, so the whole string is returned; with a trailing "/", the
     * result is "".
     */
    public static String getFileName(String str) {
        return str.substring(str.lastIndexOf("/") + 1);
    }

    public static FileTypeClassifier getInstance() {
        if (instance == null) {
            instance = new FileTypeClassifier();
        }
        return instance;
    }
}
