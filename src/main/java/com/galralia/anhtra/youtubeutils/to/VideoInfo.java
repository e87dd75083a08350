/*
 * Holds one ListVideoItem row: video number, name, path, date added and note. The linked KindVideo
 * and Favorite are held as objects in place of the kind_id and favorite_id columns.
 */
package com.galralia.anhtra.youtubeutils.to;

import java.util.Date;

public class VideoInfo {
    private int id;
    private String number;
    private String name;
    private String path;
    /**
     * This is a Date, while the date_add column is TEXT, so reading or writing it needs a
     * conversion.
     */
    private Date date_add;
    private String note;
    private KindVideo kindVideo;
    /**
     * kindVideo and favorite stay null until set. The column defaults make a stored row point at
     * id 1.
     */
    private Favorite favorite;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Date getDate_add() {
        return date_add;
    }

    public void setDate_add(Date date_add) {
        this.date_add = date_add;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public KindVideo getKindVideo() {
        return kindVideo;
    }

    public void setKindVideo(KindVideo kindVideo) {
        this.kindVideo = kindVideo;
    }

    public Favorite getFavorite() {
        return favorite;
    }

    public void setFavorite(Favorite favorite) {
        this.favorite = favorite;
    }
}
