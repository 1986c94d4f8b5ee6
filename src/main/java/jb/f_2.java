package jb;

/**
 * One saved row of the card database.
 */
public class f_2 {
    private int cardId;
    private String uid;
    private String data;
    private int state;
    private int type;
    private long id;
    private int groupId;

    public int a() {
        return cardId;
    }

    public String b() {
        return uid;
    }

    public String c() {
        return data;
    }

    public int d() {
        return state;
    }

    public int g() {
        return groupId;
    }

    public void h(int cardId) {
        this.cardId = cardId;
    }

    public void i(String uid) {
        this.uid = uid;
    }

    public void j(String data) {
        this.data = data;
    }

    public void k(int state) {
        this.state = state;
    }

    public void l(int type) {
        this.type = type;
    }

    public void m(long id) {
        this.id = id;
    }

    public void n(int groupId) {
        this.groupId = groupId;
    }
}
