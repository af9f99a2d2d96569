/*
 * Holds one student comment, with its like and reply summary, for list display and serialization.
 * parseReply rebuilds the summary from a reply array. Likes become a count, a comma-joined list of
 * names and an islike flag for the current user, and other replies are kept as a sorted list.
 * Equality, hashing and ordering all depend only on commentid, and comments sort newest id first.
 */
package com.norvonix.primary.comment_student;

import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.KeyValue;
import com.norvonix.primary.model.ReplyData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentStudentBean implements Serializable, Comparable<CommentStudentBean>{
    private static final long serialVersionUID = 4064209561561035048L;

    public int getNum_of_like() {
        return num_of_like;
    }

    public void setNum_of_like(int num_of_like) {
        this.num_of_like = num_of_like;
    }

    public int getNum_of_reply() {
        return num_of_reply;
    }

    public void setNum_of_reply(int num_of_reply) {
        this.num_of_reply = num_of_reply;
    }

    public String getName_of_like() {
        return name_of_like;
    }

    public void setName_of_like(String name_of_like) {
        this.name_of_like = name_of_like;
    }

    public boolean isIslike() {
        return islike;
    }

    public void setIslike(boolean islike) {
        this.islike = islike;
    }

    public boolean isIscollete() {
        return iscollete;
    }

    public void setIscollete(boolean iscollete) {
        this.iscollete = iscollete;
    }

    public Long getCommentid() {
        return commentid;
    }

    public void setCommentid(Long commentid) {
        this.commentid = commentid;
    }

    public Long getStudentid() {
        return studentid;
    }

    public void setStudentid(Long studentid) {
        this.studentid = studentid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public ArrayList<ReplyData> getReplies() {
        return replies;
    }

    public ArrayList<KeyValue> getSubitems() {
        return subitems;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setReplies(ArrayList<ReplyData> replies) {
        this.replies = replies;
    }

    public void setSubitems(ArrayList<KeyValue> subitems) {
        this.subitems = subitems;
    }

    public String getAccountUrl() {
        return accountUrl;
    }

    public void setAccountUrl(String accountUrl) {
        this.accountUrl = accountUrl;
    }

    /**
     * The counts and liker names are derived by parseReply or by CommentStudentData, not read
     * directly from JSON.
     */
    public int num_of_like;

    public int num_of_reply;

    public String name_of_like;

    public boolean islike;

    public boolean iscollete;

    public Long commentid;

    public Long studentid;

    public String title;

    public String content;

    public String createDate;

    public String pic_url;

    public String accountName;

    public String student_name;

    public String accountUrl;

    /**
     * Holds only non-like replies; likes are reduced to the counts and names.
     */
    public ArrayList<ReplyData> replies = null;

    public ArrayList<KeyValue> subitems = null;

    /**
     * Both lists start empty rather than null, so readers can iterate without a null check.
     */
    public CommentStudentBean(){
        replies = new ArrayList<ReplyData>();
        subitems = new ArrayList<KeyValue>();
    }


    /**
     * A null array changes nothing.
     */
    public void parseReply(JSONArray replayjarray){
        //整理数据，整理成分等的数据
        if(replayjarray !=null){
            ArrayList<ReplyData> mReply = new ArrayList<ReplyData>();
            // An empty array sets replies to an empty list but leaves the like and reply counts,
            // names and islike as they were.
            if (replayjarray != null && replayjarray.length() > 0) {
                int numberlike = 0;
                int numberreply = 0;
                String goodusername = "";
                this.islike = false;
                for (int j = 0; j < replayjarray.length(); j++) {
                    try{
                        JSONObject obj = replayjarray.getJSONObject(j);
                        ReplyData reply = new ReplyData();
                        // The business id and type are set on each reply before parseReplyData
                        // reads the JSON object.
                        reply.setBusiness_id(commentid);
                        reply.setBusiness_type(10003);
                        reply.parseReplyData(obj);
                        // Reply type 1 is a like, and any other type is a comment. A JSON error on
                        // one element skips only that element.
                        if (reply.getReply_type() == 1) {
                            numberlike++;
                            if (reply.getSender_id().compareTo(UserDataManager.getInstance().getUser().getAccount_id()) == 0) {
                                this.islike = true;
                            }
                            // For likes from A and B this yields "A,B". With those two likes and
                            // one comment, num_of_like is 2 and num_of_reply is 1.
                            if (goodusername.equals("")) {
                                goodusername = reply.getSender_name();
                            } else {
                                goodusername = goodusername + "," + reply.getSender_name();
                            }
                        } else {
                            numberreply++;
                            mReply.add(reply);
                        }
                    } catch (JSONException e) {
                    }

                }

                this.name_of_like = goodusername;
                this.num_of_like = numberlike;
                this.num_of_reply = numberreply;
            }

            // Comment replies are ordered by ReplyData's own compareTo.
            Collections.sort(mReply);


            setReplies(mReply);
        }
    }

    @Override
    public boolean equals(Object o){
        if(o instanceof CommentStudentBean){
            CommentStudentBean point = (CommentStudentBean)o;
            // Two beans are equal when their commentids are equal, including both null. For any
            // other type it falls back to identity equality.
            return commentid == null ? point.commentid == null : commentid.equals(point.commentid);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode(){
        return commentid == null ? 0 : commentid.hashCode();
    }

    @Override
    public int compareTo(CommentStudentBean another) {
        // Descending by commentid with null first. For ids 5 and 9, the 9 sorts before the 5.
        return (commentid == null) ? (another.commentid == null ? 0 : -1)
                : (another.commentid == null ? 1 : another.commentid.compareTo(commentid));
    }
}
