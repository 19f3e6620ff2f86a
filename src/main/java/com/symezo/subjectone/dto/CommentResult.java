/*
 * Mirrors one forum comment as the app server sends it, with snake_case field names. A plain
 * comment leaves reply_id null, while a reply fills reply_id, and reply_name and reply_union_id go
 * with it. id and create_time have only getters, so code using this class can read but not change
 * them.
 */
package com.symezo.subjectone.dto;

/** A comment on a forum post, or a reply to another comment. */
public class CommentResult {
    /**
     * Has no setter, like create_time, so it keeps whatever value the object was built with.
     */
    private int id;
    private int forum_id;
    private String union_id;
    private String name;
    private String head_img;
    private String content;
    /** null unless a reply */
    private Integer reply_id;
    private String reply_name;
    private String reply_union_id;
    private long create_time;

    public int getId() {
        return id;
    }

    public int getForum_id() {
        return forum_id;
    }

    public void setForum_id(int forum_id) {
        this.forum_id = forum_id;
    }

    public String getUnion_id() {
        return union_id;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getReply_id() {
        return reply_id;
    }

    public void setReply_id(Integer reply_id) {
        this.reply_id = reply_id;
    }

    public String getReply_name() {
        return reply_name;
    }

    public void setReply_name(String reply_name) {
        this.reply_name = reply_name;
    }

    public String getReply_union_id() {
        return reply_union_id;
    }

    public void setReply_union_id(String reply_union_id) {
        this.reply_union_id = reply_union_id;
    }

    public long getCreate_time() {
        return create_time;
    }
}
