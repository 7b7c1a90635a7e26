package ui_Controller.UI_LiveView.callbacks;

import GeneralFunction.events.EventMessage;

/**
 * Reports one camera request: onStart when it has gone out, then onResponse (ModeSwitchTask),
 * onFinish (the timed contract) or onResult with the answer. Callers override the pair they need
 * under their own names: onSuccess, onCancel, onDone or onError() are reached from onStart, and
 * onComplete, onError, onFailure or onSuccess(Object) from onResult.
 */
public abstract class LiveViewCallback {

    public void onStart() {
        onSuccess();
        onCancel();
        onDone();
        onError();
    }

    public void onResponse(EventMessage response) {
        onResult(response);
    }

    public void onFinish(Object result) {
        onResult(result);
    }

    public void onResult(Object result) {
        onComplete(result);
        onError(result);
        onFailure(result);
        onSuccess(result);
    }

    public void onSuccess() {
    }

    public void onCancel() {
    }

    public void onDone() {
    }

    public void onError() {
    }

    public void onComplete(Object result) {
    }

    public void onError(Object result) {
    }

    public void onFailure(Object result) {
    }

    public void onSuccess(Object result) {
    }
}
