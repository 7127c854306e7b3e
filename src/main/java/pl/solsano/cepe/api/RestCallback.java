/*
 * Callback that receives each API task's kind, success flag and message.
 */
package pl.solsano.cepe.api;

public interface RestCallback {
    public void onApiTaskDone(ApiTask task, Boolean success, String message);

    public enum ApiTask {
        RETURN_CONFERENCE_IMAGE,
        GET_JSON,
        GET_NEWS
    }
}
