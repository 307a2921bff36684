/*
 * Carries a numeric error code and text. It extends Throwable, so catch (Exception) blocks never
 * intercept it.
 */
package app.download;

public class DownloadException extends Throwable {
    public int code;
    public String msg;

    public DownloadException(int i, String str) {
        code = i;
        msg = str;
    }

    @Override
    public String getMessage() {
        return "errCode=" + code + ",msg=" + msg;
    }
}
