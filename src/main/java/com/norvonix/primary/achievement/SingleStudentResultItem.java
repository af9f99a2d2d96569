/*
 * Serializable holder for one student's result in one exam: exam and student ids, name, avatar,
 * and score and rank, exposed through plain getters and setters.
 */
package com.norvonix.primary.achievement;

import java.io.Serializable;

/** One student's score and rank in one exam. */
public class SingleStudentResultItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private long examId;
    private String name;
    private long studentId;
    /**
     * Score and rank are held as strings, so sorting or arithmetic on them needs parsing first.
     */
    private String score;
    private String rank;
    private String avatar;

    public long getExamId() { return examId; }
    public void setExamId(long examId) { this.examId = examId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getStudentId() { return studentId; }
    public void setStudentId(long studentId) { this.studentId = studentId; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getRank() { return rank; }
    public void setRank(String rank) { this.rank = rank; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
}
