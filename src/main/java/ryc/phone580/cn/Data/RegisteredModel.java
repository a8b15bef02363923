package ryc.phone580.cn.Data;

/**
 * Reply of the sign-up request: success is "true" or "false", message is the text to show.
 */
public class RegisteredModel
{
    private String success;
    private String message;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
