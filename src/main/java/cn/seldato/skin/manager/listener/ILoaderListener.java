/*
 * Callbacks for one skin load: start, then success or failure.
 */
package cn.seldato.skin.manager.listener;

public interface ILoaderListener {

    void onStart();

    void onSuccess();

    void onFailed();
}
