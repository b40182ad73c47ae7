package cn.m4399.operate.pay;

/**
 * The recharge entity of history order.
 */
public final class HistoryOrder {
    /**
     * User id
     */
    private String uid;
    /**
     * Username
     */
    private String uname;
    /**
     * Name of game
     */
    private String gname;
    /**
     * Union code of game
     */
    private String gunion;
    /**
     * Server index
     */
    private String server;
    /**
     * Pay type that user chose
     */
    private String ctype;
    /**
     * Money in user inputted
     */
    private String mark;
    /**
     * Money that user paid
     */
    private String money;
    /**
     * Product subject
     */
    private String subject;
    /**
     * Time of user paid
     */
    private String ptime;
    /**
     * Counter number of order
     */
    private String porder;
    /**
     * State of order (see {@link cn.m4399.operate.pay.PayState PayState} )
     */
    private PayState state;

    public HistoryOrder() {
    }

    /**
     * create with the current time as pay time
     *
     * @param uid
     * @param uname
     * @param gname
     * @param gunion
     * @param server
     * @param ctype
     * @param mark
     * @param money
     * @param subject
     * @param porder
     * @param stateCode
     */
    public HistoryOrder(String uid, String uname, String gname,
                        String gunion, String server, String ctype, String mark, String money,
                        String subject, String porder, int stateCode) {
        this.uid = uid;
        this.uname = uname;
        this.gname = gname;
        this.gunion = gunion;
        this.server = server;
        this.ctype = ctype;
        this.mark = mark;
        this.money = money;
        this.subject = subject;
        // Time is stored as epoch milliseconds in text form.
        ptime = String.valueOf(System.currentTimeMillis());
        this.porder = porder;
        // An unknown state code leaves state null, and toArray then throws on state.getCode().
        state = PayState.fromCode(stateCode);
    }

    /**
     * create with a given pay time
     */
    public HistoryOrder(String uid,
                        String uname, String gname, String gunion, String server,
                        String ctype, String mark, String money, String subject,
                        String ptime, String porder, int stateCode) {
        // This chains to the other constructor, which stamps the current time first; the given
        // ptime then replaces it.
        this(uid, uname, gname, gunion, server, ctype, mark, money, subject,
                porder, stateCode);
        this.ptime = ptime;
    }

    /**
     * Get money that user paid.
     *
     * @return money
     */
    public String getMoney() {
        return money;
    }

    /**
     * Get the counter number of order.
     *
     * @return the counter number
     */
    public String getPorder() {
        return porder;
    }

    /**
     * Get time of user paid.
     *
     * @return time
     */
    public String getPtime() {
        return ptime;
    }

    /**
     * Get the state of order.
     *
     * @return the {@link cn.m4399.operate.pay.PayState PayState}
     */
    public PayState getState() {
        return state;
    }

    /**
     * Make up the order as Array
     *
     * @return Array
     */
    public Object[] toArray() {
        // Element order is fixed, with state last as its int code. Anything that reads this array
        // by position relies on it.
        return new Object[]{uid, uname,
                gname, gunion, server, ctype, mark,
                money, subject, ptime, porder, state.getCode()};
    }

    @Override
    public String toString() {
        return "HistoryOrder [uid=" + uid + ", uname=" + uname + ", gname="
                + gname + ", gunion=" + gunion + ", server=" + server
                + ", ctype=" + ctype + ", mark=" + mark + ", money=" + money
                + ", subject=" + subject + ", ptime=" + ptime + ", porder="
                + porder + ", state=" + state + "]";
    }
}
