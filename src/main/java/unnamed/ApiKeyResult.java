/*
 * Holds the fields of an app-key check result and maps them onto the ToggleTextState contract.
 * isEnabled is true only when status is "1". getText returns code, or "0" when code is null.
 * getCode turns the inherited enabled and text fields into one of the three RESULT_ constants. The
 * public fields can be written directly or through the private setters, and none of the accessors
 * adds a check.
 */
package unnamed;

public final class ApiKeyResult extends ToggleTextState
{
    /**
     * getCode's disabled branch compares the inherited text with a literal of the same value to
     * choose RESULT_KEY_ERROR.
     */
    public static final String APP_KEY_ERROR = "APPKEY_ERROR";

    public static final String SUCCESS = "SUCCESS";

    public static final int RESULT_OK = 1;

    public static final int RESULT_ERROR = 2;

    public static final int RESULT_KEY_ERROR = 3;

    public String code;

    public String orgId;

    public String userId;

    public String sessionId;

    public String   token;

    public String   scene;

    /**
     * Unlike the other fields, this starts as an empty string, so getDetail returns "" until a
     * value is assigned.
     */
    public String   detail  = "";

    public String   appKey;

    public String   status;

    private void setDetail(String detail)
    {
        this.detail = detail;
    }

    private void setAppKey(String appKey)
    {
        this.appKey = appKey;
    }

    private String getDetail()
    {
        return detail;
    }

    private void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    /**
     * Reads the inherited enabled and text fields, not the overrides below. Example: with enabled
     * false and text "APPKEY_ERROR" the result is RESULT_KEY_ERROR (3). Any other text, including
     * null, gives RESULT_ERROR (2).
     */
    private int getCode()
    {
        if (enabled)
        {
            if (ReportUtils.isValidAppKey(appKey))
            {
                return RESULT_ERROR;
            } else
            {
                return RESULT_OK;
            }
        } else
        {
            if ("APPKEY_ERROR".equals(text))
            {
                return RESULT_KEY_ERROR;
            } else
            {
                return RESULT_ERROR;
            }
        }
    }

    private void setStatus(String status)
    {
        this.status = status;
    }

    private String getAppKey()
    {
        return appKey;
    }

    private void setCode(String code)
    {
        this.code = code;
    }

    private String getSessionId()
    {
        return sessionId;
    }

    private void setUserId(String userId)
    {
        this.userId = userId;
    }

    private String getStatus()
    {
        return status;
    }

    private void setScene(String scene)
    {
        this.scene = scene;
    }

    private String getUserId()
    {
        return userId;
    }

    private void setOrgId(String orgId)
    {
        this.orgId = orgId;
    }

    private String getScene()
    {
        return scene;
    }

    private void setToken(String token)
    {
        this.token = token;
    }

    private String getOrgId()
    {
        return orgId;
    }

    private String getToken()
    {
        return token;
    }

    public final boolean isEnabled()
    {
        return "1".equals(status);
    }

    public final String getText()
    {
        String code = this.code;
        return code == null ? "0" : code;
    }

}
