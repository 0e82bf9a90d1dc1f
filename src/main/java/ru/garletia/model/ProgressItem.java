/*
 * Holds one subject's result record and maps it from XML with Simple XML. Response matches a
 * Progress root and collects each inline ProgressItem element. The TERM, DISCIPL, KM, RATING and
 * CODE_MARK children fill the semester, subject, exam type, rating and result fields. All five
 * mappings are optional, so a missing child leaves its field untouched. studID, color and id have
 * no XML mapping and are set only through the constructor or setters.
 */
package ru.garletia.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public class ProgressItem {

    /**
     * No constructor sets this, so it stays 0 until setId is called.
     */
    private long id;
    @Element(name = "TERM", data = true, required = false)
    private String semesterNum;
    @Element(name = "DISCIPL", data = true, required = false)
    private String subjectName;
    @Element(name = "KM", data = true, required = false)
    private String examType;
    @Element(name = "RATING", data = true, required = false)
    private String subjectRating;
    @Element(name = "CODE_MARK", data = true, required = false)
    private String subjectResult;
    private String studID;
    private int color;

    public ProgressItem() {
        // Every string starts empty and color starts at 0.
        this("", "", "", "", "", "", 0);
    }

    /**
     * Parameter order differs from field order: studID comes first and semesterNum comes near the
     * end, and id is not a parameter.
     */
    public ProgressItem(String studID, String subjectName, String examType, String subjectRating, String subjectResult,
                        String semesterNum, int color) {
        this.semesterNum = semesterNum;
        this.subjectName = subjectName;
        this.examType = examType;
        this.subjectRating = subjectRating;
        this.subjectResult = subjectResult;
        this.color = color;
        this.studID = studID;
    }

    public String getSemesterNum() {
        return semesterNum;
    }

    public void setSemesterNum(String semesterNum) {
        this.semesterNum = semesterNum;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public String getSubjectRating() {
        return subjectRating;
    }

    public void setSubjectRating(String subjectRating) {
        this.subjectRating = subjectRating;
    }

    public String getSubjectResult() {
        return subjectResult;
    }

    public void setSubjectResult(String subjectResult) {
        this.subjectResult = subjectResult;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getStudID() {
        return studID;
    }

    public void setStudID(String studID) {
        this.studID = studID;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    // XML обертки

    @Root(name = "Progress", strict = false)
    public static class Response {
        public List<ProgressItem> getProgress() {
            return progress;
        }

        /**
         * required = false lets a Progress root with no ProgressItem children parse, and in that
         * case the list may stay null, so check it before iterating.
         */
        @ElementList(required = false, entry = "ProgressItem", inline = true)
        List<ProgressItem> progress;

    }
}
