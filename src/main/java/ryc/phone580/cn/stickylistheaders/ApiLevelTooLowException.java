/*
 * Unchecked exception whose message names the level required; for example, 11 gives "Requires API
 * level 11".
 */
package ryc.phone580.cn.stickylistheaders;

public class ApiLevelTooLowException extends RuntimeException {

    private static final long serialVersionUID = -5480068364264456757L;

    public ApiLevelTooLowException(int apiLevelNeeded) {
        super("Requires API level " + apiLevelNeeded);
    }
}
