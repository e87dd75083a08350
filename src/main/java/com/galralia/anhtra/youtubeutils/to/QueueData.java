/*
 * One row of the QueueData table: the id the database assigned, the video id in number, and the
 * priority state.
 */
package com.galralia.anhtra.youtubeutils.to;

public class QueueData {
    /**
     * This is 0 until saved; VideoListDemoActivity sets it from the result of save.
     */
    private int id;
    // the YouTube video id
    private String number;
    // 0 queued, 1 play first, 2 played
    private int priority;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
