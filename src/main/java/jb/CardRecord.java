/*
 * Holds the fields of one card_data row as mutable values, filled one at a time through setters.
 * Card id, uid, data, state and group id can be read back, while type and id have setters only.
 */
package jb;

/**
 * One saved row of the card database.
 */
public class CardRecord {
    private int cardId;
    private String uid;
    private String data;
    private int state;
    private int type;
    /**
     * Held as a long, like the row id that CardDb.insert returns.
     */
    private long id;
    private int groupId;

    public int getCardId() {
        return cardId;
    }

    public String getUid() {
        return uid;
    }

    public String getData() {
        return data;
    }

    public int getState() {
        return state;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
