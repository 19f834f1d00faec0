package app.model2;

import java.io.Serializable;

/**
 * Serializable holder; createdAt and updatedAt are kept as strings, not parsed times.
 */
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
}
