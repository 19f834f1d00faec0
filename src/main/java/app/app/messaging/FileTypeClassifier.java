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
    public static String classify(String filePath) {
        try {
            String fileName = getFileName(filePath);
            String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
            if (extension.equalsIgnoreCase(".3gp") || extension.equalsIgnoreCase(".mkv") || extension.equalsIgnoreCase(".mp4") || extension.equalsIgnoreCase(".avi") || extension.equalsIgnoreCase(".flv") || extension.equalsIgnoreCase(".webm") || extension.equalsIgnoreCase(".ts")) {
                return "Video";
            }
            if (extension.equalsIgnoreCase(".pdf") || extension.equalsIgnoreCase(".doc") || extension.equalsIgnoreCase(".docx") || extension.equalsIgnoreCase(".xls") || extension.equalsIgnoreCase(".xlsx") || extension.equalsIgnoreCase(".txt") || extension.equalsIgnoreCase(".xml") || extension.equalsIgnoreCase(".apk")) {
                return "Files";
            }
            if (extension.equalsIgnoreCase(".jpg") || extension.equalsIgnoreCase(".jpeg") || extension.equalsIgnoreCase(".png") || extension.equalsIgnoreCase(".gif") || extension.equalsIgnoreCase(".webp")) {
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
    public static String getFileName(String filePath) {
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    public static FileTypeClassifier getInstance() {
        if (instance == null) {
            instance = new FileTypeClassifier();
        }
        return instance;
    }
}
