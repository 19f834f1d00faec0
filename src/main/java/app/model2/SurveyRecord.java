/*
 * Plain Serializable holder with no methods. It carries survey response fields, such as the
 * question, answer, score and counts, and also an order of the customer's order history. Every
 * field is a String or a primitive, so the whole object can be serialized as it is. Strings start
 * null and numbers start 0.
 */
package app.model2;

import java.io.Serializable;

public final class SurveyRecord implements Serializable {
    public String respondent;
    public String surveyId;
    public String answer;
    public String status;
    public String question;
    public String comment;
    public double score;
    public String createdAt;
    public String updatedAt;
    public int total;
    public int answered;
    public int skipped;
    public int version;
    public String remark;
    public String author;

    /* An order of the customer's order history. */
    public String orderNo;
    public String orderDate;
    public String formattedOrderDate;
    public String deliveryDate;
    public String invoiceNo;
    public String invoiceDate;
    public String sapNo;
    public String hhtOrderNo;
    public String externalDocNo;
    public String remarks;
    /**
     * The internal document number and the status fields are ints, while the order and invoice
     * numbers above are kept as text.
     */
    public int internalDocumentNo;
    public int orderStatus;
    public int documentSource;
    public int detailLineCount;
    public double totalAmount;
    public double balanceAmount;
}
