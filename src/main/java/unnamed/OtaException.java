package unnamed;

/**
 * ota exception
 */
public class OtaException extends RuntimeException {
    /**
     * unknown exception code
     */
    public static final int UNKNOWN_CODE = -1;
    /**
     * exception code
     */
    private int code;
    /**
     * throwable msg
     */
    private String msg;

    /**
     * generate exception by code
     *
     * @param code throwable code
     */
    public OtaException(int code) {
        // msg stays null with this constructor.
        this.code = code;
    }

    /**
     * get code
     *
     * @return code
     */
    public int getCode() {
        return code;
    }

    /**
     * set code
     *
     * @param code code
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * get msg
     *
     * @return msg
     */
    public String getMsg() {
        return msg;
    }

    /**
     * set msg
     *
     * @param msg msg
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * generate exception by msg
     *
     * @param msg throwable msg
     */
    public OtaException(String msg) {
        // Messages are not passed to RuntimeException, so getMessage() stays null; read getMsg()
        // instead.
        this.code = OtaException.UNKNOWN_CODE;
        this.msg = msg;
    }

    /**
     * generate throwable by msg and code
     *
     * @param code throwable code
     * @param msg  throwable msg
     */
    public OtaException(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        // super.toString() adds the class name, e.g. "OtaException{code=-1,
        // msg='x'}unnamed.OtaException".
        return "OtaException{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}' + super.toString();
    }
}
