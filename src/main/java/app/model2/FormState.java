/*
 * Holds the state of a list or form screen: its filter, search, sort, paging and layout choices.
 * The same object also carries the details of one file queued for upload. It has no methods. The
 * constructor sets the remembered page, size and count to 0, the remembered query and sort to
 * empty text, source to empty text and columnCount to 4.
 */
package app.model2;

public final class FormState {
    public String filterValue;
    public String searchText;
    public String lastQuery;
    public String lastSort;
    public String sortKey;
    public String title = "";
    public String filterKey;
    public int filterIndex;
    public int pageIndex;
    public int sortOrder;
    public int pageSize;
    public int selectedId;
    public int mode = 0;
    /**
     * Final and set to empty text by the only constructor, so it can never change afterwards.
     */
    public final String source;
    public int lastPage;
    public int lastSize;
    public int viewType = 0;
    public int lastCount;
    public int columnCount;
    public int layoutType = 0;

    public FormState() {
        this.source = "";
        this.lastPage = 0;
        this.lastSize = 0;
        this.lastCount = 0;
        this.lastQuery = "";
        this.lastSort = "";
        this.columnCount = 4;
    }

    /*
     * A file waiting for upload in the sync (SyncManager): where it lies, the records it belongs to,
     * and once uploaded, its URL.
     */
    public int routeKey;
    public int visitKey;
    public int transactionKey;
    public int customerId;
    /** CstID of a new customer. */
    public int entityId;
    public String prospectId;
    public int assetId;
    public int subTaskId;
    public int surveyId;
    public int questionId;
    public int serviceRequestId;
    public int ccdId;
    public String code;
    public String transactionDateTime;
    public String filePath;
    public String altFilePath;
    public String thumbnailPath;
    public String localPath;
    public String uploadedUrl;
    public int mediaType;
}
