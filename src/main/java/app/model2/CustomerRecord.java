/*
 * Carries one record's many text, number and flag values as public fields that callers set and
 * read either directly or through the methods here. Each setter stores its argument in one field
 * and each getter returns one field, while resetUnitCode and clearStatusFlag store a fixed value.
 * No method checks, derives or links values. The fields fall into two runs: general text and
 * counter fields, then customer fields from customerId on, none of which has a getter, so those
 * are read straight from the fields. Until written, fields keep their defaults: 0, false, null, or
 * "" for address4 to address6.
 */
package app.model2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable with no declared serialVersionUID, so Java derives one from the class shape.
 * Adding, removing or retyping a field makes previously serialized copies unreadable.
 */
public final class CustomerRecord implements Serializable {
    public String detailText;
    public String noteText;
    public String contactText;
    /**
     * phoneNumber (setPhoneNumber) and phone (setPhone) are two separate fields; setting one
     * leaves the other as it was.
     */
    public String phoneNumber;
    public String summaryText;
    public String statusText;
    public String itemText;
    public String codeText;
    public String groupText;
    public String nameText;
    public String titleText;
    public String regionText;
    public String remarks;
    public String signatureUrl;
    public String addressText;
    public String timeText;
    public String headerText;
    /**
     * Numeric counters start at 0 and strings start null; loaded is explicitly false.
     */
    public int sequence;
    public int openCount;
    public int closeCount;
    /**
     * dayOfWeek is stored as given; nothing here limits it to a range of days.
     */
    public int dayOfWeek;
    /**
     * distance has no setter; it changes only through direct writes to the field.
     */
    public double distance;
    public String submittedName;
    public String signatureUrlValue;
    public String completedName;
    /**
     * visitCount here and visitFlag in the customer run are unrelated fields; setVisitCount
     * touches visitCount alone.
     */
    public int visitCount;
    /**
     * Each TargetAchievement must stay Serializable, or serializing a record that holds points fails.
     */
    public ArrayList<TargetAchievement> points;
    /**
     * subtitle, labelText, unitCode and description have setters but no getters, so callers read
     * these fields directly.
     */
    public String subtitle;
    public String labelText;
    public String unitCode;
    public String description;
    public int mode;
    public int sortKey;
    public int pendingCount;
    public String caption;
    public String footerText;
    /**
     * defaultUnit has no setter; within this class resetUnitCode is the one method that writes it.
     */
    public String defaultUnit;
    public String secondaryText;
    public String hintText;
    public String extraText;
    public String valueText;
    public int lastIndex;
    /**
     * loaded has no setter, so callers write the field directly.
     */
    public boolean loaded = false;
    /**
     * retryCount, attemptCount and errorCount are plain fields whose setters overwrite rather than
     * add, so counting up means reading the field and storing one more, e.g. a retryCount of 2
     * becomes 3 through setRetryCount(retryCount + 1).
     */
    public int retryCount;
    public int attemptCount;
    public int rowCount;
    public int stepCount;
    public int groupSize;
    public int errorCount;
    public int lineCount;
    /**
     * totalCount is set on its own and is not computed from rowCount, itemCount or any other
     * counter here.
     */
    public int totalCount;
    public boolean enabled;
    public int batchSize;
    public boolean checked;
    public int pageCount;
    public boolean visible;
    /**
     * priority is stored as given with no range; nothing here sorts by it or by sortKey.
     */
    public int priority;
    public int cellCount;
    /**
     * itemCount is set on its own and is not the size of points; a caller that wants them to agree
     * sets it after filling the list, e.g. setItemCount(points.size()).
     */
    public int itemCount;
    public int batchCount;
    public int scoreValue;
    public int resultCode;
    /**
     * Starts at 0 and has no setter; within this class clearStatusFlag alone writes it, storing
     * -1, so here 0 is the untouched value and -1 the cleared one.
     */
    public int statusFlag;

    /**
     * Setters only store the value. None checks ranges or nulls, so negative counts and null
     * strings are kept as given.
     */
    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }

    public void setCloseCount(int closeCount) {
        this.closeCount = closeCount;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setNameText(String nameText) {
        this.nameText = nameText;
    }

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up here.
     */
    public void setPoints(ArrayList<TargetAchievement> points) {
        this.points = points;
    }

    public void setCodeText(String codeText) {
        this.codeText = codeText;
    }

    public void setGroupText(String groupText) {
        this.groupText = groupText;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public void setScoreValue(int scoreValue) {
        this.scoreValue=scoreValue;
    }

    /**
     * Changes defaultUnit, not unitCode; unitCode keeps whatever setUnitCode last stored.
     */
    public void resetUnitCode() {
        // Stores the text "0", not the number 0, so a caller testing defaultUnit for null or
        // emptiness sees a value after a reset.
        this.defaultUnit = "0";
    }

    public void setDetailText(String detailText) {
        this.detailText = detailText;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setCaption(String caption) {this.caption = caption; }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public void setTimeText(String timeText) {
        this.timeText=timeText;
    }

    /**
     * Cleared means -1, not 0, so a check for zero will not see a cleared flag.
     */
    public void clearStatusFlag() {
        this.statusFlag = -1;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setRegionText(String regionText) {
        this.regionText = regionText;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    /**
     * completedName and submittedName are separate fields; only completedName has a getter.
     */
    public String getCompletedName() {
        // Returns null until setCompletedName runs or the field is written, since completedName
        // has no initializer.
        return completedName;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    /**
     * Returns signatureUrl only. signatureUrlValue is a separate field, set by
     * setSignatureUrlValue, with no getter here.
     */
    public String getSignatureUrl() { return signatureUrl; }

    public void setContactText(String contactText) {
        this.contactText = contactText;
    }

    /**
     * Returns openCount; getCloseCountValue likewise returns closeCount.
     */
    public int getOpenCountValue() { return openCount;}

    public void setAddressText(String addressText) {
        this.addressText = addressText;
    }

    public int getCloseCountValue() { return closeCount; }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public String getNameText() { return this.nameText; }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getCodeText() {
        return codeText;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getGroupText() { return this.groupText; }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getScoreValue(){ return this.scoreValue; }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getSummaryText(){ return this.summaryText; }

    /**
     * enabled, checked and visible start false; only enabled and checked have setters.
     */
    public void setEnabled(boolean enabled) {
        this.enabled=enabled;
    }

    /**
     * Returns regionText, the same field setRegionText sets; there is no separate tag field.
     */
    public String getTagText(){ return this.regionText; }

    public void setPriority(int priority) {
        this.priority=priority;
    }

    /**
     * Returns pendingCount as setPendingCount last stored it, with no recount of any list.
     */
    public int getPendingCount(){ return this.pendingCount; }

    /**
     * sequence is a different field from sequenceNumber, which setSequenceNumber sets; each setter
     * changes its own field alone.
     */
    public void setSequence(int sequence) {this.sequence=sequence;}

    public String getNoteText(){  return this.noteText; }

    public void setMode(int mode) {
        this.mode=mode;
    }

    /**
     * This description is separate from subTypeDescription and the two category descriptions.
     */
    public void setDescription(String description) { this.description=description; }

    public void setChecked(boolean checked){ this.checked=checked;}

    public void setSubmittedName(String submittedName) {this.submittedName=submittedName;}

    public void setStatusText(String statusText) {this.statusText=statusText;}

    public void setCompletedName(String completedName) {
        this.completedName=completedName;
    }

    public void setItemCount(int itemCount) {
        this.itemCount=itemCount;
    }

    public void setSignatureUrlValue(String signatureUrlValue) {
        this.signatureUrlValue=signatureUrlValue;
    }

    public void setHeaderText(String headerText) { this.headerText=headerText;}

    public void setSignatureUrl(String signatureUrl) { this.signatureUrl=signatureUrl;}

    /**
     * batchSize and batchCount are separate fields with separate setters; neither is derived from
     * the other.
     */
    public void setBatchSize(int batchSize) {
        this.batchSize=batchSize;
    }

    public void setRemarks(String remarks) {
        this.remarks=remarks;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex=lastIndex;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount=totalCount;
    }

    public void setBatchCount(int batchCount) {
        this.batchCount=batchCount;
    }

    /**
     * pageCount is stored as given; it is not computed from totalCount and batchSize.
     */
    public void setPageCount(int pageCount) {
        this.pageCount=pageCount;
    }

    public void setGroupSize(int groupSize) {
        this.groupSize=groupSize;
    }

    public void setLineCount(int lineCount) {
        this.lineCount=lineCount;
    }

    public void setCellCount(int cellCount) {
        this.cellCount=cellCount;
    }

    /* A customer of the route list. */
    public int customerId;
    /**
     * cstId is a field apart from customerId, each with its own setter; nothing copies one into
     * the other, so a caller that needs both must set both.
     */
    public int cstId;
    public String customerCode;
    public String customerName;
    /**
     * selected has no setter and is unrelated to checked, which setChecked sets.
     */
    public boolean selected;

    /*
     * The customer row of the customer lists (CustomerSelectionActivity fills it from RtCustomer and
     * its route rows) as it goes to the customer's home screen in the "customer.data" extra and
     * stays in the session while the visit lasts.
     */
    public int visitFlag;
    public int serviceStatus;
    public int sequenceNumber;
    public int customerLocationId;
    public int customerStatus;
    public int profilePhotoId;
    /**
     * paramKey, pricingStatus, headerType, noSaleFlag and pendingSync, like visitFlag,
     * customerLocationId and profilePhotoId above them, have no setters here, so callers assign
     * them directly.
     */
    public int paramKey;
    public int pricingStatus;
    public int headerType;
    public int noSaleFlag;
    public int pendingSync;
    public int isOutletVerified;
    public int disablePromotionCalculation;
    public int surveyStatus;
    public int showIcon;
    public int displayIndicator;
    public int businessType;
    public int customerGroupCode;
    public int categoryCode1;
    public int categoryCode2;
    public int categoryCode3;
    public int categoryCode4;
    public int categoryCode5;
    public int categoryCode6;
    public int categoryCode7;
    public int categoryCode8;
    public int categoryCode9;
    public int categoryCode10;
    /**
     * categoryCodeA and categoryCodeB follow categoryCode10 as two more codes, each with its own
     * setter.
     */
    public int categoryCodeA;
    public int categoryCodeB;
    /**
     * fieldId3 to fieldId11 and fieldId37 have no setters.
     */
    public int fieldId3;
    public int fieldId4;
    public int fieldId5;
    public int fieldId6;
    public int fieldId7;
    public int fieldId8;
    public int fieldId9;
    public int fieldId10;
    public int fieldId11;
    public int fieldId37;
    public String inviteCode;
    public String hierarchyCode;
    public String hierarchyName;
    public String alternateName;
    public String localCustomerName;
    public String subTypeDescription;
    public String subTypeDescriptionSecondary;
    public String categoryDescription1;
    public String categoryDescription2;
    public String zip;
    public String state;
    public String city;
    public String phone;
    /**
     * address1 has a setter while address2 and address3 do not; all three start null, unlike
     * address4 to address6, which start as empty strings, so code joining address parts must
     * handle both null and empty.
     */
    public String address1;
    public String address2;
    public String address3;
    /** Address4 of the customer row; address5/6 stay "" (the customer list joins the non-empty ones). */
    public String address4 = "", address5 = "", address6 = "";
    public String lastInvoiceDate;
    public String historyDocumentDate;
    /** ICPerfectStore of the customer row ("YES" marks a perfect store). */
    public String icPerfectStore;
    /** PerfectStoreEnrollEligible is 1: the customer list shows the perfect store dot. */
    public boolean showPerfectStore;
    /** PerfectStoreEnrollStatus, the dot's colour (0 red, 1 green, 2 grey, -1 none). */
    public int perfectStoreStatus;
    /** The outlet balance report's balance due (RouteHomeFragment.buildOutletBalanceList). */
    public double balanceAmount;
    /**
     * gstNumber and panNumber are kept as the strings given; nothing here checks their format.
     */
    public String gstNumber;
    public String panNumber;
    public String outletSubType;
    public String areaType;
    /**
     * geoCodeX has a setter and geoCodeY does not; both are kept as strings, so callers parse them
     * before any arithmetic.
     */
    public String geoCodeX;
    /** The customer as the add/edit customer form reads and writes it (AddNewCustomerActivity). */
    public String geoCodeY;
    public String multiLevelSubType;
    public String locationHierarchyCode;
    public String outletPhotoUrl;
    public String gstImageUrl;
    public String panCardImageUrl;
    public String displayName;
    /**
     * categoryLevel1Code and categoryLevel2Code are separate from categoryCode1 and categoryCode2
     * and have no setters.
     */
    public int categoryLevel1Code;
    public int categoryLevel2Code;
    /** 1 for a customer added on the device and not yet synced. */
    public int isNew;
    /**
     * flowTag, displayText28, displayText29, customKey1 and customKey2 have no setters and start
     * null.
     */
    public String flowTag;
    public String displayText28;
    public String displayText29;
    public String customKey1;
    public String customKey2;
    /**
     * hasLocations is not set by setGeoLocations; it and the locations list change independently,
     * so one can read true while the other is null.
     */
    public boolean hasLocations;
    public boolean dataComplete;
    public boolean retailerCustomer;
    /** The customer's other delivery locations (null when it has none). */
    public ArrayList locations;

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public void setCategoryCode1(int categoryCode1) {
        this.categoryCode1 = categoryCode1;
    }

    public void setCategoryCode10(int categoryCode10) {
        this.categoryCode10 = categoryCode10;
    }

    public void setCategoryCode2(int categoryCode2) {
        this.categoryCode2 = categoryCode2;
    }

    public void setCategoryCode3(int categoryCode3) {
        this.categoryCode3 = categoryCode3;
    }

    public void setCategoryCode4(int categoryCode4) {
        this.categoryCode4 = categoryCode4;
    }

    public void setCategoryCode5(int categoryCode5) {
        this.categoryCode5 = categoryCode5;
    }

    public void setCategoryCode6(int categoryCode6) {
        this.categoryCode6 = categoryCode6;
    }

    public void setCategoryCode7(int categoryCode7) {
        this.categoryCode7 = categoryCode7;
    }

    public void setCategoryCode8(int categoryCode8) {
        this.categoryCode8 = categoryCode8;
    }

    public void setCategoryCode9(int categoryCode9) {
        this.categoryCode9 = categoryCode9;
    }

    public void setCategoryCodeA(int categoryCodeA) {
        this.categoryCodeA = categoryCodeA;
    }

    public void setCategoryCodeB(int categoryCodeB) {
        this.categoryCodeB = categoryCodeB;
    }

    public void setCategoryDescription1(String categoryDescription1) {
        this.categoryDescription1 = categoryDescription1;
    }

    public void setCategoryDescription2(String categoryDescription2) {
        this.categoryDescription2 = categoryDescription2;
    }

    public void setCstId(int cstId) {
        this.cstId = cstId;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    /**
     * Writes customerName alone; nameText and localCustomerName keep their own values.
     */
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerStatus(int customerStatus) {
        this.customerStatus = customerStatus;
    }

    /**
     * dataComplete is stored as given; nothing here looks at the other fields to decide it.
     */
    public void setDataComplete(boolean dataComplete) {
        this.dataComplete = dataComplete;
    }

    /**
     * disablePromotionCalculation is an int, not a boolean, and this setter stores any int passed.
     */
    public void setDisablePromotionCalculation(int disablePromotionCalculation) {
        this.disablePromotionCalculation = disablePromotionCalculation;
    }

    public void setDisplayIndicator(int displayIndicator) {
        this.displayIndicator = displayIndicator;
    }

    public void setGeoCodeX(String geoCodeX) {
        this.geoCodeX = geoCodeX;
    }

    /**
     * Writes the locations field and keeps the caller's list itself rather than a copy; the list
     * is a raw ArrayList, so readers cast its elements, and serializing the record fails unless
     * each element is Serializable.
     */
    public void setGeoLocations(ArrayList locations) {
        this.locations = locations;
    }

    public void setGstNumber(String gstNumber) {
        this.gstNumber = gstNumber;
    }

    public void setHierarchyCode(String hierarchyCode) {
        this.hierarchyCode = hierarchyCode;
    }

    public void setHierarchyName(String hierarchyName) {
        this.hierarchyName = hierarchyName;
    }

    public void setHistoryDocumentDate(String historyDocumentDate) {
        this.historyDocumentDate = historyDocumentDate;
    }

    /**
     * Dates are kept as strings exactly as given; nothing here parses or checks their format.
     */
    public void setLastInvoiceDate(String lastInvoiceDate) {
        this.lastInvoiceDate = lastInvoiceDate;
    }

    public void setLocalCustomerName(String localCustomerName) {
        this.localCustomerName = localCustomerName;
    }

    public void setOutletSubType(String outletSubType) {
        this.outletSubType = outletSubType;
    }

    /**
     * This setter, named without the "is", is the one that writes isOutletVerified.
     */
    public void setOutletVerified(int isOutletVerified) {
        this.isOutletVerified = isOutletVerified;
    }

    public void setPanNumber(String panNumber) {
        this.panNumber = panNumber;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRetailerCustomer(boolean retailerCustomer) {
        this.retailerCustomer = retailerCustomer;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * serviceStatus and customerStatus are separate ints, each with its own setter.
     */
    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public void setShowIcon(int showIcon) {
        this.showIcon = showIcon;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSubTypeDescription(String subTypeDescription) {
        this.subTypeDescription = subTypeDescription;
    }

    public void setSubTypeDescriptionSecondary(String subTypeDescriptionSecondary) {
        this.subTypeDescriptionSecondary = subTypeDescriptionSecondary;
    }

    public void setSurveyStatus(int surveyStatus) {
        this.surveyStatus = surveyStatus;
    }

    /**
     * zip, state and the address parts are set one by one; no method here sets a whole address at
     * once.
     */
    public void setZip(String zip) {
        this.zip = zip;
    }
}
