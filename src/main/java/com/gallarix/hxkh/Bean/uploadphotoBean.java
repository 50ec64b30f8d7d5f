package com.gallarix.hxkh.Bean;

/**
 * One stored attachment: its ids and the link it is served at.
 */
public class uploadphotoBean {
    String id;
    String attachId;
    String link;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
