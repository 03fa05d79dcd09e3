package unnamed;

/**
 * The products this app can report itself as to the notification SDK, each with its customer id
 * (cid).
 */
public enum Product {
    NetworkSecurity("57");

    private final String cid;

    Product(String cid) {
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }
}
